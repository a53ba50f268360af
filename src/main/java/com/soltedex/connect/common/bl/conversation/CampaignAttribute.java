package com.soltedex.connect.common.bl.conversation;

import com.soltedex.connect.common.bl.BusinessObject;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.CampaignDemoGroupRow;
import com.soltedex.connect.common.db.CampaignDemoGroupTable;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.TransactionManager;

/**
 * This class manages all CampaignAttribute 
 * 
 */
public class CampaignAttribute extends BusinessObject
{
   /*-------------------------------------------------------------*/
   /*                       M E M B E R S                         */
   /*-------------------------------------------------------------*/

   private AttributeRow attributeRow          = null;
   /**
    * Starts true when a link row exists. It is compared against new values to set modified.
    */
   private boolean      selected          = false;
   private CampaignRow  campaignRow        = null;
	private boolean 	   modified				= false;

   /**
    * The name of the special email client type attribute.
    */
   public static final String EMAIL_CLIENT_TYPE_NAME = "Email Client Type";

   /*-------------------------------------------------------------*/
   /*             C O N S T R U C T O R S   --   I N I T          */
   /*-------------------------------------------------------------*/
   
   /**
    * Constructor. Creates the campaignAttribute mapped to a given attributeRow
    */
   public CampaignAttribute (AttributeRow attributeRow, Campaign campaign )
   {
      // build basic information ,start with the parent public object for campaignAttribute
	  super( campaign);
      
      // store basic information
      this.campaignRow = campaign.getCampaignRow ();
      this.attributeRow = attributeRow;
				
	  // now try to build a campaignAttributeRow for this attribute
      CampaignDemoGroupTable table = CampaignDemoGroupTable.getInstance ();
      CampaignDemoGroupRow   row   = table.getRow ( campaignRow, attributeRow );
      
      // The row is null when the campaign has no link to this attribute, and that null state is
      // what marks it unselected.
      setDataRow(row);
	
	  // if we have something, the attribute is selected
	  if ( row == null )
		selected = false;
	  else
		selected = true;
   }

   /*-------------------------------------------------------------*/
   /*               G E T S E T T E R   M E T H O D S             */
   /*-------------------------------------------------------------*/

   public String getName ()
   {
      return attributeRow.getName ();
   }

	/**
	 * Returns the attribute's ID, not the ID of the link row.
	 */
	public long getID ()
   {
      return attributeRow.getID ();
   }

   /**
    * The email client type attribute is locked once it is selected.
    */
   public boolean isReadOnly ()
   {
		// if the attribute is the special "email type" attribute and 
		// it is selected, set it to read only.
		if( getName().equals( EMAIL_CLIENT_TYPE_NAME )
			&& isSelected() )
		{
			return true;
		}
		// otherwise, we use the same rule as the parent.
		return ( !(( Campaign ) getParentObject ()).canChangeAttributes () );
   }

   public boolean isSelected ()
   {
		return selected;
   }

   public void setSelected ( boolean select )
   {
      // Changes to a read-only attribute are ignored without any error.
      if ( !isReadOnly () )
      {
		 if( selected != select ) //handle change state
		{
			modified = true;
		}
        selected = select;
      }
   }

	/*-------------------------------------------------------------*/
   /*                       R O W   M A P P I N G                 */
   /*-------------------------------------------------------------*/
   
   /**
    * implement the abstract update method from BusinessObject
	*/
   public void update ( TransactionManager transaction )
   {
      // Selecting creates the link row only if it is missing, and deselecting deletes it. modified
      // is cleared afterwards, so isModified stays false until the next change.
      CampaignDemoGroupRow row = ( CampaignDemoGroupRow ) getDataRow();

      // if the attribute is selected
      if ( selected )
      {   
         // if we don't already have a row, create it. then store the
		 // campaignRow and the attributeRow. 

		 if ( row == null )
		 {
		   CampaignDemoGroupTable table = CampaignDemoGroupTable.getInstance ();
		   row = ( CampaignDemoGroupRow ) table.createRow ( campaignRow );
		   row.setAttribute( attributeRow );
		   row.update( transaction );

		   // set the data row
		   setDataRow(row);
		 }
      }
      // else, the attribute is not selected. If we have a row, remove it
      else if ( row != null )
	  //delete this rid row.  it should NOT be in the table
      {
         row.delete( transaction );
         
		 //no longer have row
		 setDataRow(null);
      }
	  modified = false;
   }
   
   /**
	 * overide the isModified method from BusinessObject, so when this method
	 * is used the persistance depends on modified member.
	 */
  protected boolean isModified()
  {
	return modified;
  }

}
