package com.soltedex.connect.common.bl.conversation;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.db.GroupRow;
import com.soltedex.connect.common.db.GroupTable;
import com.soltedex.connect.common.lib.Debug;

/**
 * This class represents the list of campaignGroup objects managed in the
 * Business Layer
 * 
 */
public class CampaignGroupList  extends BusinessObjectList
{

   /*-------------------------------------------------------------*/
   /*             C O N S T R U C T O R S   --    I N I T         */
   /*-------------------------------------------------------------*/
   
   /**
    * creates the list of campaign groups for a given campaign.
    */
   public CampaignGroupList ( Campaign campaign )
   {
	  super(campaign);

	  // user is required
      Debug.kcassert ( getUser () != null, "must have user to get groups" );

	  // request the list of groups for the current user.
	  GroupTable groupTable = GroupTable.getInstance ();
      // The list holds only groups returned for the current user.
      VArray list = groupTable.getRows( getUser() );

      CampaignGroup groupRow = null; 
      for ( int i = 0 ; i < list.size () ; i++ )
      { 
         // we have a group for each row
		 groupRow = new CampaignGroup ( ( GroupRow ) list.elementAt(i), campaign );
         addObjectToList ( groupRow );
      }

	}
   	
}
