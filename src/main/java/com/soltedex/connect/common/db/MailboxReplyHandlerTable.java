/*
 * Single shared table object for mailbox–reply-handler links. Its private constructor means
 * callers reach it only through getInstance.
 */
package com.soltedex.connect.common.db;

public class MailboxReplyHandlerTable extends NormalDataTable
{
	 private static final long serialVersionUID = 1L;

	 private static MailboxReplyHandlerTable table = new MailboxReplyHandlerTable();
	 
	 public static MailboxReplyHandlerTable getInstance()
	 {
	 	return table;
	 }
	 
	private MailboxReplyHandlerTable()
	{
	 	super("MAILBOX_REPLYHANDLER");
	}
	
	/**
	 * Looks up the one link for a given handler and mailbox pair.
	 */
	public MailboxReplyHandlerRow getMailboxReplyHandler(long replyHandlerId,long mailboxId)
	{
		String where = MailboxReplyHandlerRow.REPLY_HANDLER_ID_FIELD
			+ " = ? and " + MailboxReplyHandlerRow.MAILBOX_ID_FIELD
			+ " = ?";
		DataSelect ds = new DataSelect(where);
		ds.addParam(replyHandlerId);
		ds.addParam(mailboxId);
		return (MailboxReplyHandlerRow)getRow(ds);
	}
	
	/**
	 * Matches on mailbox ID alone and, in spite of its plural name, returns a single row through
	 * getRow rather than a list.
	 */
	public MailboxReplyHandlerRow getMailboxReplyHandlers(long mailboxId)
	{
		String where = MailboxReplyHandlerRow.MAILBOX_ID_FIELD
			+ " = ?";
		DataSelect ds = new DataSelect(where);
		ds.addParam(mailboxId);
		return (MailboxReplyHandlerRow)getRow(ds);
	}
}
