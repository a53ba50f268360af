/*
 * Pairs one reply-handler row with one mailbox and stores whether that handler is switched on for
 * it. The constructor adopts any existing link row for the two IDs. MailboxReplyHandlerList then
 * sets the selected and modified flags. update(tm) saves the new status only when it differs from
 * the stored one, and it creates the link row when activating a handler that has none.
 */
package com.soltedex.connect.common.bl.conversation;

import com.soltedex.connect.common.bl.BusinessObject;
import com.soltedex.connect.common.bl.admin.Mailbox;
import com.soltedex.connect.common.db.MailboxReplyHandlerRow;
import com.soltedex.connect.common.db.MailboxReplyHandlerTable;
import com.soltedex.connect.common.db.ReplyHandlerRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;

/***
 * <code>MailboxReplyHandler</code>
 * Interface between Mailbox, MailboxReplyHandler
 *               and ReplyHandler 
 */
public class MailboxReplyHandler extends BusinessObject
{
 	/**
 	 * Set by MailboxReplyHandlerList.setActivated; update compares it with the stored status.
 	 */
 	private boolean selected = false;			/** Whether check-box is selected on JSP */
    private ReplyHandlerRow replyHandlerRow;   /** ReplyHandlerRow */
    private long mailboxId = 0;			  /** The mailbox  */
    /**
     * update writes nothing while this is false.
     */
    private boolean modified = false;
    
	///////////////////////////////////////////
	// Constructors
	///////////////////////////////////////////	
    
    public MailboxReplyHandler( ReplyHandlerRow replyHandlerRow, Mailbox mailbox)
	{
		super(mailbox);
		Debug.kcassert( mailbox != null);
		
		this.mailboxId = mailbox.getID();
		this.replyHandlerRow = replyHandlerRow;
		this.replyHandlerRow.getName();
		
		// Null when no row yet links this handler to the mailbox; isActivatedInDB then reports
		// false.
		MailboxReplyHandlerRow mailboxReplyHandlerRow = 
			MailboxReplyHandlerTable.getInstance().getMailboxReplyHandler( this.replyHandlerRow.getID(), mailboxId);
		if (mailboxReplyHandlerRow != null)
		{
			setDataRow( mailboxReplyHandlerRow);
		}
	}
    
	
	///////////////////////////////////////////
	// Public Methods
	///////////////////////////////////////////	
	
	public ReplyHandlerRow getReplyHandlerRow()
	{
		return this.replyHandlerRow;
	}
	
	
	public boolean isActivatedInDB()
	{
		boolean ret = false;
		if( getDataRow() != null)
		{
			// Only status 1 counts as activated.
			int status = ((MailboxReplyHandlerRow) getDataRow()).getStatus();
			// status 1 means activated
			if( status == 1)
			{
				ret = true;
			}
		}
		return ret;
	}
	
	
	public void setSelected( boolean selected)
	{
		this.selected = selected;
	}
	
	
	public boolean isSelected()
	{
		return selected;
	}	
	
	
	public boolean isModified()
	{
		return modified;
	}

	
	public void setModified( boolean modified)
	{
		this.modified = modified;
	}
	
	
	///////////////////////////////////////////
	// Overrides
	///////////////////////////////////////////	

	
	public void update( TransactionManager tm)
	{
		MailboxReplyHandlerRow mailboxReplyHandlerRow = 
			( MailboxReplyHandlerRow) getDataRow();
		
		// Example: stored status 1, selected false, modified true passes this check and goes on to
		// store the inactive status.
		if (selected == isActivatedInDB()|| ! isModified())
		{
			// Nothing changes
            return;
		}
		
		// Only reachable when activating, because a missing row reads as not activated.
		if( mailboxReplyHandlerRow == null)
		{
			mailboxReplyHandlerRow = (MailboxReplyHandlerRow) 
				MailboxReplyHandlerTable.getInstance().createRow( getUser());
			setDataRow( mailboxReplyHandlerRow);
			// The row is associated with records in table MailboxReplyHandler
            mailboxReplyHandlerRow.setMailboxId( mailboxId);
            mailboxReplyHandlerRow.setReplyHandlerId( replyHandlerRow.getID());
		}
		
		if( selected)
		{
			mailboxReplyHandlerRow.setStatus( MailboxReplyHandlerRow.STATUS_ACTIVE);
            mailboxReplyHandlerRow.update( tm);
		}
		else
		{
			mailboxReplyHandlerRow.setStatus( MailboxReplyHandlerRow.STATUS_INACTIVE);
			mailboxReplyHandlerRow.update( tm);
		}
		// Re-reads the saved row in the same transaction.
		getDataRow().reload(tm);
	
	}

}
