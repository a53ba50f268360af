package com.soltedex.connect.common.bl.conversation;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;

import java.util.Locale;

/**
 * An event campaign used for bounce handling.
 * 
 */
public class BounceEventCampaign extends EventCampaign
{
   
   /* Cached event object, set by getEvent() and setEvent() and released after update. */	
   private Event _mEvent = null;

	/*------------------------------------------------------------------*/
	/*                C O N S T R U C T O R S                           */
	/*------------------------------------------------------------------*/
	
   /**
	 * Constructor. Creates the CampaignEvent mapping to the dataRow in the database.
	 * This constructor is normally used by the Base Object ClassFactory ifor an object hat already 
	 * exists in the database, when the parent object is null.
	 * @param dataRow the CampaignRow mapped by this campaign.
	 */
   public BounceEventCampaign ( CampaignRow dataRow )
   {
      // Asserts that the row type is 3, 5 or 6. The no-argument constructor always sets type 3.
      super(dataRow);
      int type = getType();
      Debug.kcassert(
         type == 3
         || type == 5
         || type == 6);
   }
	
	/**
	 * Constructor. Creates the CampaignEvent mapping to the dataRow in the database.
	 * This constructor is to be used when this object is created during a tree traversion, which means that 
	 * the parent object already exists.
	 * @param dataRow the CampaignRow mapped by this campaign.
	 */
   public BounceEventCampaign ( CampaignRow dataRow, Conversation originObject )
   {
      super(dataRow, originObject);
      
      int type = getType();
      Debug.kcassert(
         type == 3
         || type == 5
         || type == 6);
   
         
   }
	
	/**
	 * Constructor. It creates a new BounceEventCampaign with a new PK, and assigns it to the data row
	 */
   public BounceEventCampaign ()
   {	 
      super();
      
      // retrieve the data row for the new campaign
      CampaignRow campaignRow = this.getCampaignRow();

      // set other values
      campaignRow.setType(3);
   }
	
   /*------------------------------------------------------------------*/
   /*                 P U B L I C   M E T H O D S                      */
   /*------------------------------------------------------------------*/
	
	/*------------------------------------------------------------------*/
	/*                 G E T T E R   A N D   S E T T E R                */
	/*------------------------------------------------------------------*/
	
	/**
	 * Return the Event objetct that represents the campaign's event, or null if
	 * no event is set. The result is cached.
	 * @return event
	 */
   public Event getEvent()
   {
      // Every call reloads the event and replaces the cache. When the ID is 0 or negative, or the
      // load fails, the cache is set to null.
      Event event = null;
      long evID = getCampaignRow().getEventID();
		
      if( evID > 0 )
      {
         try
         {	
            event = new Event( evID );
         }
         catch( BusinessObjectNotCreatedException ex )
         {
            Debug.kcassert(false, "can't load event ID="+evID);
         }
         
      }
      _mEvent = event;
      return event;
   }
	
   /**
	 * The same thing as getEvent(), but returns the cached event if there is one instead of 
	 * reading it from the DB.
	 */
   public Event getEventWithCache()
   {
      // A null cache always causes a reload, so a campaign with no event reads the database on
      // every call.
      if (_mEvent != null)
      {
         return _mEvent;
      }
      else
      {
         return getEvent();
      }
   }
    
  /**
	 * Sets the campaign's event
	 * @param event
	 */
   public void setEvent( Event event )
   {
      long id = 0;
      // A null event clears the event ID but keeps any event that is already cached.
      if (event != null )
      {
         id = event.getID();
         _mEvent = event;
      }
      else
         id = 0;
			
      getCampaignRow().setEventID( id );
   }
	
   // Drop the cached event.
   public void clearEventCache ()
   {
      _mEvent = null;
   }
	
   /**
	 * Return false if the event is a single customer event, otherwise use the parent rule
	 */	
   public boolean canChangeAudienceModel()
   {
      // getEvent is called up to twice here, and each call reloads from the database.
      if ( getEvent() != null && getEvent().isSingleCustomer())
         return false;
      else 
         return super.canChangeAudienceModel();
   }

   /**
	 * @see Campaign#canChangeSegmentModel.
	 */
   public boolean canChangeSegmentModel()
   {
      return true;
   }
	
   /**
	 * Verify if a campaign has been totally defined ( everything is OK for running )
	 */
   public boolean isCompletelyDefined() throws BusinessObjectException
   {
      // verify that the campaign is well defined
   
      Debug.kcassert ( getCampaignRow().getType() == CampaignRow.EVENT_CAMPAIGN,
         "The Campaign is not a EVENT CAMPAIGN" );			
				
      // verify if the event has been defined yet
      if ( getEvent() == null )
      {
         // The message comes from the browser locale, so it needs a browser context.
         Locale lcl = Localizer.getBrowserLocale();
         String message = I18n.get ( "campaign.edit.error.event.define", lcl, new Object[0] );
         throw new BusinessObjectException ( message );
      }
  
      return true;
   }
	
	/*------------------------------------------------------------------*/
	/*                 O V E R R I D E S                                */
	/*------------------------------------------------------------------*/
   
   public void update ( TransactionManager transaction )
   {
     // A new event is saved before the campaign itself, so the event ID the row refers to exists
     // first. The cache is dropped afterwards, so the next access reloads.
     Event evt = getEventWithCache();
     if (evt != null && evt.isNewObject())
        evt.updateEvent(transaction);
     
     super.update(transaction);
  
     // we no longer need to hold on to this object
     _mEvent = null;  
   }

	/**
	 * Add an event to the dependant list
	 */
   public void addEventToDependencyList ( Event evt )
   {
      addToDependentList ( evt );
   }
   
	/**
	 * Remove an event from the dependant list
	 */
   public void removeEventFromDependencyList ( Event evt )
   {
      VArray list = getDependentList();
      if ( list != null )
      {
         for ( int i = 0; i < list.size(); i++ )
         {
            Object obj = list.elementAt( i );
            // Matches by identity, not by equals, and removes only the first match.
            if ( obj == evt )
            {
               removeFromDependentList( i );
               return;
            }
         }
      }
   }

   /**
	 * Return true if the campaign can delete parameter
	 */	
   public boolean allowDeleteParam()
   {
	  boolean bReturn = true;
	  //   Check status
      int nStatus = getStatus();

      // Parameters can be deleted only when the status is 1 and no interaction is staged.
      if ( nStatus != 1 )
      {
      	bReturn = false;
      }
      else
      {
      	//  Test whether a staged interaction exists
        InteractionList inter_list = getInteractions();
        for (int i = 0; i < inter_list.size(); i++) 
		{	
			  Interaction inter = (Interaction) inter_list.elementAt(i);
			  if ( inter.isStaged() )
			  {
			    bReturn = false;
			    break;
			  }
		}
      }

	  return bReturn;
   }
   

	/**
	* return false, this type should never be exported.
	*/
   public boolean canExport() 
   {
      return false;
   }

}
