package com.soltedex.connect.common.db;

/**
 * One body per message and email client. Its status tracks whether the content has been parsed.
 */
public final class MessageBodyRow extends NormalDataRow
{
    public static final int NOT_PARSED = 0;
    public static final int PARSED = 1;
    public static final int ZERO_SIZE = 2;

	/**
	 * Loaded lazily by getEmailClient and kept for the life of this row.
	 */
	private EmailClientRow emailClientRow = null;

    /**
     * All changes to this table audited.
     */
    public boolean isAuditedTable()
    {
        return true;
    }

    protected void setRowDefaults()
    {   
    }

    public void setReadOnly()
    {
        // Content is considered read only if the associated
        // message is read only.
        MessageRow message = (MessageRow) MessageTable.getInstance().getRow(getMessageID());
        setReadOnly(message.isReadOnly());
    }

    public long getMessageID()
    {
        return getLong("message_id");
    }

    public void setMessageID(long id)
    {
        setLong("message_id", id);
    }

    public long getEmailClientID()
    {
        return getLong("email_client_id");
    }

    public void setEmailClientID(long id)
    {
        setLong("email_client_id", id);
    }

    public String getContentURL()
    {
        return getString("content_url");
    }

    public void setContentURL(String url)
    {
        String oldURL = getContentURL();
        // Setting the same URL again keeps the current parse status. Any other URL, or the first
        // one set, forces a reparse.
        if (oldURL == null || !oldURL.equals(url))
        {
            // Reset status to "NOT_PARSED" only if content changes
            setStatus(NOT_PARSED);
        }
        setString("content_url", url, false);
    }

    /**
     * One of the valid status codes specifying
     * how we have dealt with this message body.
     */
    public int getStatus()
    {
        return getInt("status_code");
    }

    public void setStatus(int status)
    {
        setInt("status_code", status);
    }

    public String getStatusName()
    {
        return decode("status_code");
    }

	/**
	 * Get email client for this message body, looked up by its
	 * email client ID and cached. Returns null if no EmailClientRow
	 * matches the ID.
	 */
    public EmailClientRow getEmailClient() {
        // A null result is not remembered, so a missing client is looked up again on every call.
        if (emailClientRow == null) {
            emailClientRow = (EmailClientRow) EmailClientTable.getInstance().getRow(getEmailClientID());
            // The client row is given this row's user so that user-scoped calls on it behave the
            // same.
            if (emailClientRow != null)
                emailClientRow.setUser(getUser());
        }

        return emailClientRow;
    }

	/**
	 * Returns the content type for the email body parser.
	 */
	public int getContentType() {
	    // Throws NullPointerException when no email client matches the stored ID. The same applies
	    // to the two methods below.
	    return getEmailClient().getContentType();
	}

    /**
	 * Returns the content type name for the email body parser.
	 */
	public String getContentTypeName() {
	    return getEmailClient().getContentTypeName();
	}

    /**
	 * Returns the client name for this message body.
	 */
	public String getName() {
	    return getEmailClient().getName();
	}
}
