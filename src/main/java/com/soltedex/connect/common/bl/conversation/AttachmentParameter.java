package com.soltedex.connect.common.bl.conversation;

import com.soltedex.connect.common.bl.BusinessObject;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.db.AttachmentParameterRow;
import com.soltedex.connect.common.db.AttachmentParameterTable;

/**
 * an AttachmentParameter is a parameter related to a MessageAttachment
 * 
 */
public class AttachmentParameter extends ParameterBase
{
   /*------------------------------------------------------------------*/
   /*                 C O N S T R U C T O R S / I N I T                */
   /*------------------------------------------------------------------*/

   /**
	 *  create an attachment parameter corresponding to the given dataRow
	 */
   public AttachmentParameter (
      AttachmentParameterRow dataRow,
      BusinessObject originObject)
   {
      // The cast throws ClassCastException if the origin is not a MessageAttachment.
      super(dataRow, originObject);
      setMessageAttachment((MessageAttachment) originObject);
   }
    
    /**
	 *  create a attachmenter parameter with a new PK
	 */
   public AttachmentParameter (
      BusinessObject originObject)
   {
      // setMessageAttachment must run before createRow, because the new row is keyed on that
      // attachment's row.
      super(originObject);
      setMessageAttachment((MessageAttachment) originObject);
      
      // create a new data row for this object, and assign a pk from table 
      AttachmentParameterRow newParameterRow =
         AttachmentParameterTable 
			  .getInstance ()
			  .createRow ( getMessageAttachment().getAttachmentRow(),
						      getUser () );
	  setDataRow ( newParameterRow );
   }


  /**
	 *  return the attachment parameter's datarow
	 */
   public AttachmentParameterRow getAttachmentParameterRow ()
   {
	  return ( AttachmentParameterRow ) getDataRow ();
   }
	
   /*------------------------------------------------------------------*/
   /*                 P R O T E C T E D   M E T H O D S                */
   /*------------------------------------------------------------------*/
   	
   /*
	 *  get the parameterList for the parent attachment
	 */
   protected BusinessObjectList getInternalParameters ()
   {
	  // Returns the parameter list owned by the parent attachment, not a list held by this object.
	  return ( getMessageAttachment()).getParameters();
   }

}
