/*
 * Pairs one reply-handler row with one interaction and stores whether that handler is switched on
 * for it. The constructor looks up any existing link row for the two IDs and adopts it as the data
 * row. The caller then sets the selected and modified flags. update(tm) writes only when the
 * selection differs from the stored status, and it creates the link row when one is missing.
 */
package com.soltedex.connect.common.bl.conversation;

import com.soltedex.connect.common.bl.BusinessObject;
import com.soltedex.connect.common.db.InteractionToReplyHandlerRow;
import com.soltedex.connect.common.db.InteractionToReplyHandlerTable;
import com.soltedex.connect.common.db.ReplyHandlerRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;

/**
 * <code>InteractionToReplyHandler</code>
 * Interface between Interaction, InteractionReplyHandler
 *               and ReplyHandler 
 */
public class InteractionToReplyHandler extends BusinessObject
{
 	private String replyHandlerName = "";
 	/**
 	 * Checkbox state chosen in the UI; update compares it with the stored status, not with its
 	 * previous value.
 	 */
 	private boolean selected = false;			/** Whether check-box is selected on JSP */
    private ReplyHandlerRow replyHandlerRow;   /** ReplyHandlerRow */
    private long interactionId = 0;			  /** The interaction  */
    /**
     * update writes nothing while this is false, and nothing in this class sets it back to false.
     */
    private boolean modified = false;
    
	///////////////////////////////////////////
	// Constructors
	///////////////////////////////////////////	
    
    public InteractionToReplyHandler( ReplyHandlerRow replyHandlerRow, Interaction interaction)
	{
		super(interaction);
		// The interaction must be non-null; getID below dereferences it anyway.
		Debug.kcassert( interaction != null);
		
		this.interactionId   = interaction.getID();
		this.replyHandlerRow = replyHandlerRow;
		replyHandlerName = this.replyHandlerRow.getName();
		
		// Null when no row yet links this handler to the interaction; the data row then stays
		// unset and isActivatedInDB reports false.
		InteractionToReplyHandlerRow interactionToReplyHandlerRow = 
			InteractionToReplyHandlerTable.getInstance().getInteractionToReplyHandler( this.replyHandlerRow.getID(), interactionId);
		if (interactionToReplyHandlerRow != null)
		{
			setDataRow( interactionToReplyHandlerRow);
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
			// Only a stored status of 1 counts as activated; any other value, or a missing row,
			// yields false.
			int status = ((InteractionToReplyHandlerRow) getDataRow()).getStatus();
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
		InteractionToReplyHandlerRow interactionToReplyHandlerRow = 
			( InteractionToReplyHandlerRow) getDataRow();
		
		// Example: selected true with stored status 1 returns here even when modified is true,
		// because the stored state already matches.
		if (selected == isActivatedInDB()|| ! isModified())
		{
			// Nothing changes
            return;
		}
		
		// Reached only when activating, since a missing row reads as not activated; the new row
		// gets both IDs before its first save.
		if( interactionToReplyHandlerRow == null)
		{
			interactionToReplyHandlerRow = (InteractionToReplyHandlerRow) 
				InteractionToReplyHandlerTable.getInstance().createRow( getUser());
			setDataRow( interactionToReplyHandlerRow);
			// The row is associated with records in table InteractionToReplyHandler
            interactionToReplyHandlerRow.setInteractionId( interactionId);
            interactionToReplyHandlerRow.setReplyHandlerId( replyHandlerRow.getID());
		}
		
		if( selected)
		{
			interactionToReplyHandlerRow.setStatus( InteractionToReplyHandlerRow.STATUS_ACTIVE);
            interactionToReplyHandlerRow.update( tm);
		}
		else
		{
			interactionToReplyHandlerRow.setStatus( InteractionToReplyHandlerRow.STATUS_INACTIVE);
			interactionToReplyHandlerRow.update( tm);
		}
		// Re-reads the row inside the same transaction so later status checks see what was just
		// written.
		getDataRow().reload(tm);
	
	}

}
