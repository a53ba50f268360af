/*
 * Builds a list of Campaign objects from campaign rows, picking the concrete subclass from each
 * row's type. It also offers filtered loaders for bounce and creating-campaign choices, plus
 * comparators for sorting. The browser locale is captured when the list is constructed, and every
 * name comparator collates with it. The comparators are inner classes, so each needs an enclosing
 * CampaignList instance, for example list.new CompareByTypeName(). Status codes come from a lazily
 * built table shared by all lists.
 */
package com.soltedex.connect.common.bl.conversation;

import com.solritra.common.lib.Compare;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObject;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.ConversationRow;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.HashCode;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.lib.Localizer;

import java.text.Collator;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

/*
 * This list holds all the campaigns for a given conversation
 * 
 */

 
public class CampaignList extends BusinessObjectList<Campaign>
{
	private Locale locale;
	
   /**
    * Builds an empty list with no parent; subclasses can fill it through addCampaigns and override
    * getParentConversation.
    */
   public CampaignList()
   {
      locale = Localizer.getBrowserLocale ();
   }
   /**
    * create the list of campaign from a parent Conversation
    */
   public CampaignList (Conversation conversation)
   {
      super(conversation);
      locale = Localizer.getBrowserLocale ();

      // find the conversationRow of the parent conversation
      ConversationRow convRow =
         conversation.getConversationRow();
    
      DataRowArray rows = (DataRowArray)
      CampaignTable.getInstance().getRows(convRow);
      addCampaigns(rows);
   }
    
   /**
    * add all the rows in the given DataRowArray to this CampaignList.
    * convert the rows to campaigns
    * 
    */
   protected void addCampaigns(DataRowArray dataRowArray)
   {
   	  Campaign campaign;	
   	  // Campaigns are collected first and added in one addObjectArrayToList call after the loop; a
   	  // null array adds nothing.
   	  VArray objectArray = new VArray();	
      if (dataRowArray != null)
      {
    	 CampaignRow row = null;
    	 campaign = null;
    	 for (int i=0; i < dataRowArray.size(); i++)
    	 {
			row = (CampaignRow) dataRowArray.elementAt(i);
			// An unknown type is logged and not added to the list.
			switch (row.getType())
			{
				// Each supported type maps to its own subclass, built from the row alone.
				case CampaignRow.STANDARD_CAMPAIGN:
					campaign = new StandardCampaign(row);
					break;
				case CampaignRow.PERIODIC_CAMPAIGN:
					campaign = new PeriodicCampaign(row);
					break;
				case CampaignRow.EVENT_CAMPAIGN:
					campaign = new EventCampaign(row);
					break;
				case CampaignRow.SUBSCRIBE_CAMPAIGN:
					campaign = new SubscribeCampaign(row);
					break;
				case CampaignRow.UNSUBSCRIBE_CAMPAIGN:
					campaign = new UnsubscribeCampaign (row);
					break;
				default:
					Debug.BL.println("Can't create campaign unknown type. Type="+ row.getType()
					 + ", campaign ID="+row.getID());
					// continue skips the add below, so an unknown type leaves no entry and no null
					// in the list.
					continue;
			}
			objectArray.addElement(campaign);
    	 }
		addObjectArrayToList(objectArray);
      }
	}
    
    /**
	 * Add those campaigns which can be attached to bounce segments to the row array of this object.
	 */
	public void addBounceCampaigns( DataRowArray dataRowArray )
	{
		Campaign campaign;	
		VArray objectArray = new VArray();
		if (dataRowArray != null)
		{
			CampaignRow row = null;
			campaign = null;
			for (int i=0; i < dataRowArray.size(); i++)
			{
				// Rows that are neither bounce event campaigns nor type 0 are dropped.
				row = (CampaignRow) dataRowArray.elementAt(i);
				// Type must be Event and the campaign a bounce campaign
				if( row.getType() == CampaignRow.EVENT_CAMPAIGN && row.isBounceCampaign() )
				{
					campaign = new EventCampaign( row );
					objectArray.addElement( campaign );
				}
				else if( row.getType() == 0 )
				{
					// A type 0 row becomes a placeholder EventCampaign through the two-argument
					// constructor, renamed None, and is listed alongside the real campaigns.
					campaign = new EventCampaign( row, true );
					campaign.setName( "None" ); // no translation
					objectArray.addElement( campaign );
				}
			}
			addObjectArrayToList( objectArray );
		}
	}
	/*
	 * Add those campaigns which can be the token_creating_campaign of the Field of ET to the row array of this object.
	 */
	public void addETCreatingCampaigns( DataRowArray dataRowArray )
	{
		Campaign campaign;	
		VArray objectArray = new VArray();
		if (dataRowArray != null)
		{
			CampaignRow row = null;
			campaign = null;
			for (int i=0; i < dataRowArray.size(); i++)
			{
				row = (CampaignRow) dataRowArray.elementAt(i);
				// Only event campaigns with status 1 qualify; type 0 rows become the same None
				// placeholder as in addBounceCampaigns.
				if (   row.getType() == CampaignRow.EVENT_CAMPAIGN 
					&& row.getStatus() == 1 )
				{
					campaign = new EventCampaign( row );
					objectArray.addElement( campaign );
				}
				else if( row.getType() == 0 )
				{
					campaign = new EventCampaign( row, true );
					campaign.setName( "None" ); // no translation
					objectArray.addElement( campaign );
				}
			}
			addObjectArrayToList( objectArray );
		}
	}
    /**
	 * Override this method to return a different parent object
	 */
    protected Conversation getParentConversation ()
	{
    	// Casts the parent given to the constructor; AllCampaignList overrides this to return
    	// null.
    	return (Conversation) getParentObject();
	}

// Comparators 
	public class CompareByCount implements Compare {
		public int compare(Object obj1, Object obj2) {
			// The order is whatever AudienceCount.compare returns for the two campaigns' counts.
			return	((Campaign)obj1).getAudienceCount()
						.compare ( 
							((Campaign)obj2).getAudienceCount() );
		}
	}
	public class CompareByConversationName implements Compare {
	
		public int compare(Object obj1, Object obj2) {
			String s1 = null;
			String s2 = null;
			Debug.kcassert ( obj1 != null );
			Debug.kcassert ( obj2 != null );
			// The arguments are replaced by their conversations; a campaign without one sorts as
			// an empty name.
			obj1 = ((Campaign) obj1).getConversation ();
			obj2 = ((Campaign) obj2).getConversation ();
			
			// get the names of the conversations
			if ( obj1 != null )
				s1 = ( (MasterBusinessObject) obj1 ).getName ();
			else
				s1 = "";
			if ( obj2 != null )
				s2 = ( (MasterBusinessObject) obj2 ).getName ();
			else
				s2 = "";
			
			// uppercase the names
			s1 = s1.toUpperCase ();
			s2 = s2.toUpperCase ();
			
			// Names are uppercased before collation, and a new Collator for the list's locale is
			// fetched on every comparison.
			Collator jpCollator = Collator.getInstance (locale);
			return jpCollator.compare (s1, s2);
		}
	}

	public class CompareByCreationDate implements Compare{
		public int compare(Object obj1, Object obj2){
			Debug.kcassert ( obj1 != null );
			Debug.kcassert ( obj2 != null );
	
			Date d1 = ((BusinessObject)obj1).getInsertDate ();
			Date d2 = ((BusinessObject)obj2).getInsertDate ();
			// A missing insert date counts as epoch 0, so undated campaigns sort as the oldest.
			if ( d1 == null )
				d1 = new Date (0);
			if ( d2 == null )
				d2 = new Date (0);
			// The long difference is mapped to -1, 0 or 1 rather than cast to int, which could
			// overflow. For example, d1 at 5000 ms and d2 at 2000 ms give 3000, which returns 1.
			long dif = d1.getTime () - d2.getTime ();
			if ( dif > 0 )
				return 1;
			else if ( dif < 0 )
				return -1;
			else
				return 0;
		}
	}
	
	public class CompareByDepartmentName implements Compare
	{
		public int compare ( Object obj1, Object obj2 )
		{
			Debug.kcassert ( obj1 != null );
			Debug.kcassert ( obj2 != null );
			
			// Department names are uppercased and collated with the list's locale.
			String deptName1 = ( ( Campaign ) obj1 ).getDepartmentName ();
			String deptName2 = ( ( Campaign ) obj2 ).getDepartmentName ();
			Collator jpCollator = Collator.getInstance (locale);
			return jpCollator.compare (deptName1.toUpperCase (), deptName2.toUpperCase ());
		}
	}

	public class CompareByTypeName implements Compare
	{
		public int compare ( Object obj1, Object obj2 )
		{
			Debug.kcassert ( obj1 != null );
			Debug.kcassert ( obj2 != null );
			String name1 = ( ( Campaign )obj1 ).getTypeName ();
			String name2 = ( ( Campaign )obj2 ).getTypeName ();
			// A null type name sorts as the empty string.
			if (  name1 == null )
				name1 = "";
			if (  name2 == null )
				name2 = "";
			name1 = name1.toUpperCase ();
			name2 = name2.toUpperCase ();
			Collator jpCollator = Collator.getInstance (locale);
			return jpCollator.compare (name1, name2);
		}
	}
	
	public class CompareByExpirationDate implements Compare{
		public int compare(Object obj1, Object obj2){
			Debug.kcassert ( obj1 != null );
			Debug.kcassert ( obj2 != null );
	
			// Uses the same ordering rule as CompareByCreationDate, applied to expiration dates,
			// with null treated as epoch 0.
			Date d1 = ((Campaign)obj1).getExpirationDate ();
			Date d2 = ((Campaign)obj2).getExpirationDate ();
			
			//replace null with date 0
			if ( d1 == null )
				d1 = new Date (0);
			if ( d2 == null )
				d2 = new Date (0);
				
			//handle date compare
			long dif = d1.getTime () - d2.getTime ();
			if ( dif > 0 )
				return 1;
			else if ( dif < 0 )
				return -1;
			else
				return 0;
		}
	}

	//PossibleStatusCodes is never changed
	static Hashtable possibleStatusCodes = null;
	public static Hashtable getPossibleStatusCodes()
	{
	  // Built on the first call from the status_code column of CAMPAIGN_MASTER through HashCode;
	  // later calls return the same table.
	  if(possibleStatusCodes == null){
	  	//hardcode table & column
		possibleStatusCodes = new HashCode ("status_code", "CAMPAIGN_MASTER");
	  }
	  return possibleStatusCodes;
	}

}
