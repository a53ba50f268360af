/*
 * Builds one MailboxReplyHandler for each ET bounce reply-handler row, all tied to the given
 * mailbox. setActivated turns a set of checked list positions into each entry's selected and
 * modified flags, ready for the entries' update calls.
 */
package com.soltedex.connect.common.bl.conversation;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.admin.Mailbox;
import com.soltedex.connect.common.db.ReplyHandlerRow;
import com.soltedex.connect.common.db.ReplyHandlerTable;
import com.soltedex.connect.common.lib.Debug;

/**
 * <code>MailboxReplyHandlerList</code>
 * The MailboxReplyHandler list represents the ET bounce ReplyHandlers for a mailbox
 *
 */
public class MailboxReplyHandlerList extends BusinessObjectList
{
	///////////////////////////////////////////
	// Constructors
	///////////////////////////////////////////	

	public MailboxReplyHandlerList( Mailbox mailbox)
	{
		// Read ReplyHandlers from Database
		VArray allHandlers = ReplyHandlerTable.getInstance().getETBounceHandlerRows( getUser());
		for( int i = 0; i < allHandlers.size(); i++)
		{
			MailboxReplyHandler interactionToReplyHandler = 
				new MailboxReplyHandler( ( ReplyHandlerRow) allHandlers.elementAt( i), mailbox);
			addObjectToList( interactionToReplyHandler);
		}
	}
	
	/**
	 * Indexes must be ascending list positions, because a single cursor walks them alongside the
	 * list. With three entries and {0, 2}, entries 0 and 2 are selected and entry 1 is cleared,
	 * whereas {2, 0} would select only entry 2.
	 */
	public void setActivated( int[] indexes)
	{
		MailboxReplyHandler mailboxReplyHandler = null;
		int iIndex = 0;
        Debug.CE.println("size() = " + size());
        Debug.CE.println("indexes.length = " + indexes.length);
		for( int i = 0; i < size(); i++)
		{
			mailboxReplyHandler = (MailboxReplyHandler) elementAt( i);
			boolean oldState = mailboxReplyHandler.isActivatedInDB();
			if( ( indexes.length > iIndex) && ( indexes[ iIndex] == i))
			{
				iIndex++;
				mailboxReplyHandler.setSelected(true);
			}
			else
			{
				mailboxReplyHandler.setSelected(false);
			}
			boolean newState = mailboxReplyHandler.isSelected();
			// Flags only entries whose new checkbox differs from the stored status; unchanged
			// entries keep their earlier modified flag.
			if( oldState != newState)
			{
				mailboxReplyHandler.setModified( true);
			}
		}
	}
}
