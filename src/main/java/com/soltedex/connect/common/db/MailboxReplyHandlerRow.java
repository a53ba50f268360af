/*
 * Links one mailbox to one reply handler by their IDs and carries an active or inactive status
 * code.
 */
package com.soltedex.connect.common.db;

public class MailboxReplyHandlerRow extends NormalDataRow
{
	private static final long serialVersionUID = 1L;

	public static final int STATUS_ACTIVE = 1;
	public static final int STATUS_INACTIVE = 0;

	public static final String MAILBOX_ID_FIELD = "MAILBOX_ID";
	public static final String REPLY_HANDLER_ID_FIELD = "REPLY_HANDLER_ID";

	public static final String STATUS_CODE_FIELD = "STATUS_CODE";

	public long getMailboxId()
	{
		return getLong(MAILBOX_ID_FIELD);
	}

	public void setMailboxId(long id)
	{
		setLong(MAILBOX_ID_FIELD, id);
	}

	public long getReplyHandlerId()
	{
		return getLong(REPLY_HANDLER_ID_FIELD);
	}

	public void setReplyHandlerId(long id)
	{
		setLong(REPLY_HANDLER_ID_FIELD, id);
	}

	/**
	 * New links start inactive (0) and become active only through setStatus(STATUS_ACTIVE).
	 */
	protected void setRowDefaults()
	{
		setStatus(STATUS_INACTIVE);	
	}

	public int getStatus()
	{
		return getInt(STATUS_CODE_FIELD);
	}

	public void setStatus(int status)
	{
		setInt(STATUS_CODE_FIELD, status);
	}

}
