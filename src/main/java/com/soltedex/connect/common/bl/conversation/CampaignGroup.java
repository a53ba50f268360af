package com.soltedex.connect.common.bl.conversation;

import com.soltedex.connect.common.bl.BusinessObject;
import com.soltedex.connect.common.db.CampaignGroupDetailRow;
import com.soltedex.connect.common.db.CampaignGroupDetailTable;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.GroupRow;
import com.soltedex.connect.common.db.TransactionManager;

/**
 * A CampaignGroup represents a group that is attached to a campaign
 * 
 */
public class CampaignGroup extends BusinessObject
{
   private GroupRow groupRow      = null;
   private boolean	selected      = false;

	private boolean 	modified		= false;

   /**
    * create the campaign group object based on the provided groupRow
    */
   public CampaignGroup(  GroupRow groupRow, Campaign campaign )
   {
	  // As with attributes, an existing detail row means the group is selected.
	  super( campaign);
		
	  CampaignRow campaignRow = campaign.getCampaignRow ();
      this.groupRow = groupRow;
	  CampaignGroupDetailTable table = CampaignGroupDetailTable.getInstance ();
	  CampaignGroupDetailRow row = table.getRow( campaignRow, groupRow );

	  // setup the row associated to this object
	  setDataRow(row);

	  // if we have a row, the group is selected. Otherwise it is not.
	  if ( row == null )
		selected = false;
	  else
		selected = true;
   }
   
   /**
	* get the name of this group
	*/
   public String getName ()
   {
	  return groupRow.getName ();
   }
   
   /**
	* verify if this group is selected
	*/
   public boolean isSelected ()
   {
	  return selected;
   }

   /**
	* set the selectable status of the group
	*/
   public void setSelected ( boolean selected )
   {
		// modified is set only on a real change, so setting the same value twice does not cause a
		// save.
		if( this.selected != selected ) //handle change state
		{
			modified = true;
		}
		this.selected = selected;
		
   }

  

   /**
    * Creates the detail row on selection and deletes it on deselection, then clears modified.
    */
   public void update ( TransactionManager transaction )
   {
      CampaignGroupDetailRow row = ( CampaignGroupDetailRow ) getDataRow();

      // if the group is selected
      if ( selected )
      {   
         // if we don't already have a row, create it. then store the
		 // campaignRow and the groupRow. 

         // the campaign row is taken from the parent campaign
		 if ( row == null )
		 {
            Campaign campaign = ( Campaign )getParentObject ();
            CampaignRow campaignRow = campaign.getCampaignRow ();
         	
            CampaignGroupDetailTable table = CampaignGroupDetailTable.getInstance ();
		    row = ( CampaignGroupDetailRow ) table.createRow ( campaignRow );
		    row.setGroupId( groupRow.getID() );
		    row.update( transaction );

		    // set the data row
		    setDataRow(row);
		 }
      }
      // Case where we have a row but there's no selection, remove it.
      else if ( row != null )
	  //delete this rid row.  it should NOT be in the table
      {
         row.delete( transaction );
         
		 //no longer have row
		 setDataRow(null);
      }

      // everything's up to date
	  modified = false;
   }

	/**
	 * overide the isModified method from BusinessObject, so when this method
	 * is used the persistance depends on modified member.
	 * 
	 */
  	protected boolean isModified()
  	{
		return modified;
  	}
  
}
