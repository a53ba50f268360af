/*
 * Wraps a MailboxRow and exposes its connection settings (host, email, account, password,
 * protocol, SSL and secure flags) through getters and setters. Each of these casts getDataRow to
 * MailboxRow and delegates to it. The class also builds a list of reply handlers for this mailbox
 * when it is first asked for, caches it and registers it with addToDependentList. Status and
 * protocol codes are integer constants.
 */
package com.soltedex.connect.common.bl.admin;

import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.bl.conversation.MailboxReplyHandlerList;
import com.soltedex.connect.common.db.MailboxRow;
import com.soltedex.connect.common.db.MailboxTable;

/**
 * Mailbox business object class
 */
public class Mailbox extends MasterBusinessObject
{
	/**
	 * Status codes for setStatus, which passes its int to the row without checking it against
	 * these values.
	 */
	public static final int STATUS_INACTIVE  = 0;
	public static final int STATUS_ACTIVE    = 1;
	public static final int STATUS_DELETED   = 9999;

	/**
	 * Protocol codes stored as a plain int through setProtocol.
	 */
	public static final int PROTOCOL_POP3 = 1;
	public static final int PROTOCOL_IMAP = 2;
	public static final int PROTOCOL_IMAP_GMAIL = 3;

	/**
	 * Null until getReplyHandlers first runs, or after a call with fresh set to true.
	 */
	MailboxReplyHandlerList mailboxReplyHandlerList;
	
	/**
	 * Constructor
	 */
	public Mailbox(long ID) throws BusinessObjectNotCreatedException
	{
		super(ID, MailboxTable.getInstance());
	}

	/**
	 * Constructor
	 */
	public Mailbox(MailboxRow dataRow)
	{
		super(dataRow);
	}

	/**
	 * Constructor
	 */
	public Mailbox()
	{
		super(MailboxTable.getInstance());
	}

	/**
	 * @return the DataRow
	 */
	public MailboxRow getMailboxRow()
	{
		return (MailboxRow)getDataRow();
	}

	/**
	 * @return the MailboxReplyHandlerList
	 */
	public MailboxReplyHandlerList getReplyHandlers(boolean fresh)
	{
		// Passing true drops the cached list, so a new one is built and addToDependentList is
		// called again for it.
		if (fresh)
		{
			mailboxReplyHandlerList = null;
		}
		
		if (mailboxReplyHandlerList == null)
		{
			mailboxReplyHandlerList =  new MailboxReplyHandlerList(this);
			addToDependentList(mailboxReplyHandlerList);
		}
		
		return mailboxReplyHandlerList;
	}
    
	/**
	 * @return true if this is a new mailbox
	 */
	public boolean isNewMailbox()
	{
		// Delegates to the superclass's isNewObject.
		return isNewObject();
	}

	public String getName()
	{
		return getMailboxRow().getName();
	}

	public void setName(String name)
	{
		getMailboxRow().setName(name);
	}

	public String getDescription()
	{
		return getMailboxRow().getDescription();
	}

	public void setDescription(String description)
	{
		getMailboxRow().setDescription(description);
	}

	public String getHostname()
	{
		return getMailboxRow().getHostname();
	}

	public void setHostname(String hostname)
	{
		getMailboxRow().setHostname(hostname);
	}

	public String getEmail()
	{
		return getMailboxRow().getEmail();
	}

	public void setEmail(String email)
	{
		getMailboxRow().setEmail(email);
	}

	public String getUsername()
	{
		return getMailboxRow().getUsername();
	}

	public void setUsername(String username)
	{
		getMailboxRow().setUsername(username);
	}

	public String getPassword()
	{
		return getMailboxRow().getPassword();
	}

	public void setPassword(String password)
	{
		getMailboxRow().setPassword(password);
	}

	public int getProtocol()
	{
		return getMailboxRow().getProtocol();
	}

	public void setProtocol(int protocol)
	{
		getMailboxRow().setProtocol(protocol);
	}

	public boolean isSSL()
	{
		return getMailboxRow().isSSL();
	}

	public void setSSL(boolean s)
	{
		getMailboxRow().setSSL(s);
	}

	public boolean isSecure()
	{
		return getMailboxRow().isSecure();
	}

	public void setSecure(boolean s)
	{
		getMailboxRow().setSecure(s);
	}

    public void setStatus(int status)
    {
        MailboxRow mailbox = getMailboxRow();
        // Unlike the other setters, setStatus does nothing when there is no row, instead of
        // failing on a null row.
        if (mailbox != null)
        {
            mailbox.setStatus(status);
		}
    }
}
