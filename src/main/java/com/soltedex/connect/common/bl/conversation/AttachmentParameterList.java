package com.soltedex.connect.common.bl.conversation;

import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.db.AttachmentParameterRow;
import com.soltedex.connect.common.db.AttachmentParameterTable;
import com.soltedex.connect.common.db.DataRowArray;

/**
 * This class represents a list of attachment parameters, that is parameters related to
 * a message attachment.
 * 
 */
public class AttachmentParameterList extends BusinessObjectList
{
   /*------------------------------------------------------------------*/
   /*                 C O N S T R U C T O R S / I N I T                */
   /*------------------------------------------------------------------*/

   /**
    * Create a list of attachment parameters from an attachment
    */
   public AttachmentParameterList (MessageAttachment msgAttach)
   {
		  // The list's parent is the attachment, and createMessageAttachment casts that parent
		  // back to MessageAttachment.
		  super( msgAttach);
		  
		// build the list of all attachment parameters for the given originobject
		AttachmentParameterTable table = AttachmentParameterTable.getInstance();		
		DataRowArray rows = (DataRowArray) table.getRows( msgAttach.getAttachmentRow());
				
		addAttachments( rows, msgAttach);
   }

   /**
	 * add all the rows in the given cursor to this BusinessObjectList.
	 * convert the rows to AttachmentParameter
	 */
   protected void addAttachments(DataRowArray dataRowArray, MessageAttachment msgAttach)
   {
   		  // A null row array leaves the list empty.
   		  if (dataRowArray != null)
   		  {
   			  AttachmentParameterRow row = null;

   			  for (int i=0; i < dataRowArray.size(); i++)
   			  {
				  row = ( AttachmentParameterRow ) dataRowArray.elementAt ( i );
				  addObjectToList( new AttachmentParameter (row, msgAttach));
   			  }
   		  }
   }
   
   /**	
	 * create a new attachment parameter object
	 */
   public AttachmentParameter createMessageAttachment () throws BusinessObjectNotCreatedException
   {
   		// The new parameter is given a new row and primary key at once, and is added to this list
   		// before it is returned.
   		AttachmentParameter attach = new AttachmentParameter((MessageAttachment)getParentObject());
   		addObjectToList(attach);
   		return attach;
   }

}
