/*
 * Column accessors for a mail account the application connects to. The row holds host, address,
 * login, protocol code and two independent security indicators. Status and protocol values are
 * plain ints defined by the constants here.
 */
package com.soltedex.connect.common.db;

public final class MailboxRow extends CompanyDataRow
{
	private static final long serialVersionUID = 1L;

	public static final int STATUS_INACTIVE = 0;
	public static final int STATUS_ACTIVE = 1;
	/**
	 * Deleted mailboxes are marked with this code and keep their row.
	 */
	public static final int STATUS_DELETED = 9999;
	
	/**
	 * Codes stored by setProtocol. The setter accepts any int, so callers must pass one of these.
	 */
	public static final int PROTOCOL_POP3 = 1;
	public static final int PROTOCOL_IMAP = 2;
	public static final int PROTOCOL_IMAP_GMAIL = 3;
	
	/**
	 * Column names are public so that queries and other classes can use the same spelling.
	 */
	public static final String NAME_FIELD = "NAME";
	public static final String DESCRIPTION_FIELD = "DESCRIPTION";
	public static final String HOSTNAME_FIELD = "HOSTNAME";
	public static final String EMAIL_FIELD = "EMAIL";
	public static final String USERNAME_FIELD = "USERNAME";
	public static final String PASSWORD_FIELD = "PASSWORD";
	public static final String PROTOCOL_FIELD = "PROTOCOL";
	/**
	 * SSL_IND and SECURED_IND are separate indicator columns, read and written independently by
	 * isSSL and isSecure.
	 */
	public static final String SSL_FIELD = "SSL_IND";
	public static final String SECURED_FIELD = "SECURED_IND";
    
    protected void setRowDefaults() {
    }
    
    public String getName()
    {
        return getString(NAME_FIELD);
    }

    public void setName(String name)
    {
        setString(NAME_FIELD, name);
    }

    public String getDescription()
    {
        return getString(DESCRIPTION_FIELD);
    }

    public void setDescription(String description)
    {
        setString(DESCRIPTION_FIELD, description);
    }
	
	public String getHostname()
	{
		return getString(HOSTNAME_FIELD);
	}
	
	public void setHostname(String hostname)
	{
		setString(HOSTNAME_FIELD, hostname);
	}
	
	public String getEmail()
	{
		return getString(EMAIL_FIELD);
	}
	
	public void setEmail(String email)
	{
		setString(EMAIL_FIELD, email);
	}
	
	public String getUsername()
	{
		return getString(USERNAME_FIELD);
	}
	
	public void setUsername(String username)
	{
		setString(USERNAME_FIELD, username);
	}
	
	public String getPassword()
	{
		return getString(PASSWORD_FIELD);
	}
	
	public void setPassword(String password)
	{
		setString(PASSWORD_FIELD, password);
	}
	
	public int getProtocol()
	{
		return getInt(PROTOCOL_FIELD);
	}
	
	public void setProtocol(int protocol)
	{
		setInt(PROTOCOL_FIELD, protocol);
	}
	
	public boolean isSSL()
	{
		return getIndicator(SSL_FIELD);
	}
	
	public void setSSL(boolean flag)
	{
		setIndicator(SSL_FIELD, flag);
	}
	
	public boolean isSecure()
	{
		return getIndicator(SECURED_FIELD);
	}
	
	public void setSecure(boolean flag)
	{
		setIndicator(SECURED_FIELD, flag);
	}

}
