package com.soltedex.connect.common.bl.conversation;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.lib.Debug;

/**
 * 
 * This class represents the list of attributes attached to a given campaign
 * 
 */
public class CampaignAttributeList extends BusinessObjectList
{

   /*-------------------------------------------------------------*/
   /*             C O N S T R U C T O R S   --    I N I T         */
   /*-------------------------------------------------------------*/
   
   /**
    * creates a list of campaign attributes from a campaign.
    */
   public CampaignAttributeList( Campaign campaign )
   {
	  // The attribute list comes from getBoundedAttributes for the current user, so this asserts
	  // that a user is set.
	  super( campaign);

      // user is required
      Debug.kcassert ( getUser () != null, "must have user to get attributes" );

	  AttributeTable attrTable = AttributeTable.getInstance ();
      
      // request the list of bounded attributes for the current user
      VArray list = attrTable.getBoundedAttributes ( getUser () );

      CampaignAttribute campaignAttribute = null; 
      for ( int i = 0 ; i < list.size () ; i++ )
      { 
         // we have an attribute for each row
		 campaignAttribute = new CampaignAttribute ( ( AttributeRow ) list.elementAt(i), campaign );
         addObjectToList ( campaignAttribute );
      }

   }

   /*-------------------------------------------------------------*/
   /*                       M E T H O D S                         */
   /*-------------------------------------------------------------*/

   /**
    * Select the email type attribute
    */
   void selectEmailType( )
   {
   		// Only the first attribute with the matching name is selected. If it is read-only, the
   		// call does nothing.
   		CampaignAttribute attribute = null;
   		for ( int i = 0 ; i < size () ; i++ )
   		{
   			attribute = ( CampaignAttribute )elementAt ( i );
   			if ( attribute.getName().equals( CampaignAttribute.EMAIL_CLIENT_TYPE_NAME ) )
   			{
   				attribute.setSelected( true );
   				return ;
   			}
   		}
   }
      
}
