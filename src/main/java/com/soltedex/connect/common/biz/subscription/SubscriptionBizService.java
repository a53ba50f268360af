package com.soltedex.connect.common.biz.subscription;

import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.ConversationRow;
import com.soltedex.connect.common.db.ConversationTable;
import com.soltedex.connect.common.db.CustSubscriptionRow;
import com.soltedex.connect.common.db.CustSubscriptionTable;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.db.DBRowExistsException;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.EventQueueRow;
import com.soltedex.connect.common.db.EventQueueTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.sysparam.cm.IgnoreCustStatusInSubscriptions;

import java.util.Date;

/**
 * This class contains the implementation of the business logic needed for subscriptions.
 */

public class SubscriptionBizService {

   /**
    * This method subscribes a customer to a conversation.
    * In parameters, it receives a new subscription row.
    * Nothing is changed if the customer id is not set or the customer does not exist.
    * If the subscription is to be activated, its status depends on whether the customer
    * is active (unless customer status is ignored) and whether the conversation has an
    * active opt in campaign.
    * @return boolean value to indicate if an event should be launched.
    */
   public static boolean subscribe(TransactionManager tm, CustSubscriptionRow newSubscription) {
       //check to see we have a valid customerid in the preference
       if (newSubscription.getCustomerID() == 0) {
           return false;
       }

       //check to see if the customer exists.
       CustomerRow customerRow = (CustomerRow) (CustomerTable.getInstance().getRow(tm, newSubscription.getCustomerID()));
       if (customerRow == null) {
           Errors.println("SubscriptionBizService.java: customerRow is null for customer " + newSubscription.getCustomerID() + " !");
           return false;
       }

       // Type 5 is the opt in campaign type; CreateEvent maps event 1 to the same type.
       boolean launchDoiEvent = SubscriptionBizService.ConversationHasAnActiveCampaign(tm, newSubscription, 5);
        // indicates whether a subscription event should be processed

       //set the status based on the status of the customer
       //and whether an opt in campaign has been set up.
       if (newSubscription.isStatusActivate()) {
           // Customer status is consulted only when the system parameter does not say to ignore
           // it.
           if (IgnoreCustStatusInSubscriptions.getInstance().getBoolean() || customerRow.isStatusActive()) {
               if (launchDoiEvent) {
                   newSubscription.setOptingInStatus();
               } else {
                   newSubscription.setActiveStatus();
               }
           } else {
               if (launchDoiEvent) {
                   newSubscription.setOptingInInvalidStatus();
               } else {
                   newSubscription.setInactiveStatus();
               }
               // An inactive customer never triggers the event, even when an opt in campaign is
               // running.
               launchDoiEvent = false;
           }
           // Only activated subscriptions get a fresh effective date and a cleared expiration;
           // other statuses keep their dates.
           newSubscription.setEffectiveDate(new Date());
           newSubscription.setExpirationDate(null);
       }

       // True only when the status was set to opting in, or when the subscription was not being
       // activated and a campaign is active.
       return launchDoiEvent;
   }


   /**
    * This method updates a subscription.
    * In parameters, it receives a subscription row to update.
    * Also, returns an integer indicating if a subscription event should be triggered.
    */
   public static int updateSubscription(TransactionManager tm, CustSubscriptionRow updatedSubscription) {
       // 0 means no event; 1 and 2 match the event ids that CreateEvent maps to campaign types 5
       // and 6.
       int eventID = 0;

       //check parameter
       if (updatedSubscription == null) {
           Errors.println("SubscriptionBizService.java: NULL updatedSubscription passed as argument !");
           return eventID;
       }

       //read subscription to update.
       CustSubscriptionRow persistentSubscription = CustSubscriptionTable.getInstance().getCustSubscription(tm, updatedSubscription.getConversationID(), updatedSubscription.getCustomerID());
       if (persistentSubscription == null) {
           Errors.println("SubscriptionBizService.java: Could not retrieve subscription to update");
           return eventID;
       }

       // Update the status and effective date on the subscription to be commited.
       if (updatedSubscription.isStatusActivate()) {
           // Only a subscription left as opting in invalid goes back through opt in; every other
           // stored status becomes active directly.
           if (persistentSubscription.isStatusOptingInInvalid()) {
                if (ConversationHasAnActiveCampaign(tm, updatedSubscription, 5)) {
                    updatedSubscription.setOptingInStatus();
                    eventID = 1;
                } else {
                    updatedSubscription.setActiveStatus();
                }
           } else {
                updatedSubscription.setActiveStatus();
           }
           updatedSubscription.setEffectiveDate(new Date());
           updatedSubscription.setExpirationDate(null);
       } else if (updatedSubscription.isStatusDeactivate()) {
          // Already terminated or opting out subscriptions are terminated again with a new
          // expiration date; other stored statuses outside active, opting in and waiting are left
          // unchanged.
          if (!persistentSubscription.isStatusTerminated() && !persistentSubscription.isStatusOptingOut()) {
              if (persistentSubscription.isStatusActive() || persistentSubscription.isStatusOptingIn() || persistentSubscription.isStatusWaiting()) {
                  // Type 6 is the opt out campaign type; without an active one the subscription
                  // ends at once.
                  if (ConversationHasAnActiveCampaign(tm, updatedSubscription, 6)) {
                      updatedSubscription.setOptingOutStatus();
                      eventID = 2;
                  } else {
                      updatedSubscription.setTerminatedStatus();
                      updatedSubscription.setExpirationDate(new Date());
                  }
              }
          } else {
              updatedSubscription.setTerminatedStatus();
              updatedSubscription.setExpirationDate(new Date());
          }
      }

      return eventID;
   }

   /**
    * This method returns true if a conversation has an active campaign of a given type.
    */
   public static boolean ConversationHasAnActiveCampaign(TransactionManager tm, CustSubscriptionRow updatedSubscription, int campaignType) {

       //check parameter
       if (updatedSubscription == null) {
           Errors.println("SubscriptionBizService.java: NULL updatedSubscription passed as argument !");
           return false;
       }

       //get the conversation
       long conversationId = updatedSubscription.getConversationID();
       // The conversation is read within the caller's transaction.
       ConversationRow conversationRow = (ConversationRow) ConversationTable.getInstance().getRow(
               tm,
               conversationId );

       if (conversationRow == null) {
           Errors.println("SubscriptionBizService.java: conversation row is null !");
           return false;
       }

       CampaignRow campaignRow = conversationRow.getCampaignByType( tm, campaignType );

       if (campaignRow == null) {
           return false;
       }

       //see if there are any active interactions for this campaign
        DataRowArray launchedInteractions = campaignRow.getCurrentInteractions(tm, 3);
       if (launchedInteractions.size() > 0) {
           return true;
       } else {
           launchedInteractions = campaignRow.getCurrentInteractions(tm, 1);
           if (launchedInteractions.size() > 0) {
               return true;
           }
       }
       //no active interaction was found.
       return false;
   }

   /**
    * This method activates all subscriptions for a given customer.
    */
  public static void activateSubscriptions(TransactionManager tm, CustomerRow customer) {
      if (customer == null) {
          Errors.println("activateSubscriptions(): null customer passed in as argument !");
          return;
      }

       // The return value is not used.
       customer.getID();

       VArray customerSubscriptions = CustSubscriptionTable.getInstance().getCustSubscriptions(tm, customer);

       for (int counter = 0; counter < customerSubscriptions.size(); counter++) {
           CustSubscriptionRow currentSubscription =  (CustSubscriptionRow) customerSubscriptions.elementAt(counter);
           // Each row is flagged for activation and written back in the caller's transaction, one
           // update per subscription.
           currentSubscription.setActivateStatus();
           currentSubscription.update(tm);
       }
  }

   /**
    * This method suspends all subscriptions for a given customer.
    */
  public static void suspendSubscriptions(TransactionManager tm, CustomerRow customer) {

      // Unlike activateSubscriptions, a null customer is not checked here.
      customer.getID();

      VArray customerSubscriptions = CustSubscriptionTable.getInstance().getCustSubscriptions(tm, customer); 

      for (int counter = 0; counter < customerSubscriptions.size(); counter++) {
          CustSubscriptionRow currentSubscription = (CustSubscriptionRow) customerSubscriptions.elementAt(counter);
          // Active becomes inactive and opting in becomes opting in invalid; every row is written
          // back, even when unchanged.
          if (currentSubscription.isStatusActive()) {
              currentSubscription.setInactiveStatus();
          } else if (currentSubscription.isStatusOptingIn()) {
              currentSubscription.setOptingInInvalidStatus();
          }
          currentSubscription.update(tm);
      }
  }

   /**
    * This method creates an event.
    */
   public static void CreateEvent(TransactionManager tm, CustSubscriptionRow subscription, long eventId) {

       if (subscription == null) {
           Errors.println( "CreateEvent(): subscription does not exist" );
           return;
       }

       //get the conversation
       long conversationId = subscription.getConversationID();
       ConversationRow conversationRow = (ConversationRow) ConversationTable.getInstance().getRow(
               tm,
               conversationId );

       if (conversationRow == null) {
           Errors.println( "CreateEvent(): could not find conversation row " +
                    "for conversation id " + conversationId );
           return;
       }

       //get the campaign matching the event.
       CampaignRow campaign = null;
       // Only event ids 1 and 2 map to a campaign; any other id logs and returns without
       // inserting.
       if ( eventId == 1L ) {
           campaign = conversationRow.getCampaignByType( tm, 5 );
       } else if ( eventId == 2L ) {
           campaign = conversationRow.getCampaignByType( tm, 6 );
       }
       if (campaign == null) {
           Errors.println( "CreateEvent(): campaign does not exist" );
           return;
       }


       long customerId = subscription.getCustomerID();
       EventQueueRow event = (EventQueueRow) EventQueueTable.getInstance().createRow();
       event.setCustomerID(customerId);
       event.setConversationID(conversationId);
       event.setEventID(eventId);
       // New events start with status 1 and take effect now.
       event.setStatus(1);
       event.setEffectiveDate(new Date());

       try {
           event.insert(tm);
       } catch (DBRowExistsException existsException) {
           Errors.println("Event already exists: " + event.toString());
       }
   }

}
