/*
 * Answers a challenge reply by queuing a send of the company's challenge/response campaign to the
 * customer from the message context. It finds that campaign by a fixed name in the context
 * campaign's company. When the campaign is missing and a content URL is configured, it creates the
 * campaign. Next it activates the customer's subscription to the campaign's conversation. Last, it
 * inserts a NEW event-queue row with three detail rows holding the reply's subject, "to" field and
 * body. Every database write goes through the caller's transaction cx.
 */
package com.soltedex.connect.server.receiver;

import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.CustSubscriptionRow;
import com.soltedex.connect.common.db.CustSubscriptionTable;
import com.soltedex.connect.common.db.DBRowExistsException;
import com.soltedex.connect.common.db.EventDetailRow;
import com.soltedex.connect.common.db.EventDetailTable;
import com.soltedex.connect.common.db.EventQueueDetailRow;
import com.soltedex.connect.common.db.EventQueueDetailTable;
import com.soltedex.connect.common.db.EventQueueRow;
import com.soltedex.connect.common.db.EventQueueTable;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.InstanceQueueTable;
import com.soltedex.connect.common.db.ReplyHandlerRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.receiver.ChallengeReplyContentUrl;
import com.soltedex.connect.common.sysparam.receiver.ChallengeReplyFilter;

import java.util.Date;

/**
 * A MessageReplyHandler that takes a challenge reply message and creates an
 * event queue record for the challenge/response campaign of the company.
 */
public final class ChallengeReplyHandler extends EmailReplyHandler {

	// Name of campaign for challenge/response auto-responses
	private static String challengeCampaignName
		= "Campaign for Challenge/Response Reply Handler" ;
	// Name of event params
	private static String subjectEventParamName = "Subject";
	/**
	 * These names are looked up as parameters of the challenge campaign's event, so they must
	 * match the parameter names defined for that event.
	 */
	private static String fromEventParamName = "FromEmailAddress";
	private static String contentEventParamName = "Content";

	// Name of fields from the message
	private static String subjectMessageField = "subject";
	/**
	 * These keys are passed to getFieldToMatch to pull the matching parts out of the reply
	 * message.
	 */
	private static String toMessageField = "to";
	private static String bodyMessageField = "body";
	
	
	/**
	 * The ChallengeReplyFilter system parameter supplies the filters that isApplicable is later
	 * called with; the copy and the cache registration share one lock.
	 */
	public ChallengeReplyHandler() {
		Debug.MRV.println("Construct a ChallengeReplyHandler");
        // Get filters from sys param ChallengeReplyFilter
        synchronized (ChallengeReplyFilter.getInstance()) {
            messageFilters = ChallengeReplyFilter.getInstance().getFilters();
            ChallengeReplyFilter.getInstance().registerImmutableCached();
        }
        Debug.MRV.println( "end of constructing of ChallengeReplyHandler");

	}

	@Override
	public int handle ( ReceiverMessage msg , TransactionManager cx )
	{
		
		// A message that isApplicable rejects returns 1 with no database work and no handler
		// stamp.
		if ( isApplicable ( msg )) {
			Debug.MRV.println( "Handled by ChallengeReplyHandler.");
			
			// context info from the original message
			long contextCustomerId		= msg.getContextCustomerID();
			long contextInstanceId		= msg.getContextInstanceID();

			// The context instance's interaction gives the campaign id, and that campaign gives
			// the company whose challenge campaign is wanted.
			InstanceQueueRow contextInstance 
				= (InstanceQueueRow)
				  InstanceQueueTable.getInstance().getRow( contextInstanceId );

			CampaignRow contextCampaign 
				= (CampaignRow)
				  CampaignTable.getInstance().
				    getRow( contextInstance.getInteraction().getCampaignID() );

			// new records for email notification campaign
			CampaignRow newCampaignRow = (CampaignRow) 
					CampaignTable.getInstance().getRowByName( challengeCampaignName, contextCampaign.getCompanyID() );
					
			// The URL counts as set only if it has a non-blank character; "   " trims to length 0
			// and takes the error path.
			String contentUrl = ChallengeReplyContentUrl.getInstance().getString();
			if(contentUrl != null && contentUrl.trim().length()>=1){
				// create new campaign row
				if( newCampaignRow == null ){
					// A campaign is created only when the URL is set and no campaign with this
					// name exists yet; an existing one is reused as found.
					newCampaignRow = CampaignTable.getInstance().createBounceEtCRCampaignRow(
							contextCampaign,
							contextInstance.getInteraction(),
							contentUrl,
							cx );
				}
			}
			else{
				Errors.println("System parameter 'MR.ChallengeReplyContentUrl' not set up.");
				Errors.println("Challenge/Response message not sent.");
				// Without a content URL nothing is written and the message is not stamped as
				// handled.
				return 1 ;
			}
			
			//Make the subscription status active so the campaign can be sent to the customer.
			CustSubscriptionRow subscription = (CustSubscriptionRow)CustSubscriptionTable.getInstance().createRow();
			// The new subscription row targets the challenge campaign's conversation and is made
			// active so that campaign can be sent to this customer.
			subscription.setCustomerID( contextCustomerId );
			subscription.setConversationID( newCampaignRow.getConversationID() );
			subscription.setActiveStatus();
			// Written through cx, so it commits or rolls back with the caller's other
			// reply-handling work.
			subscription.update(cx);
			
			// The message is stamped HANDLED here, before the event-queue rows are built or
			// inserted.
			msg.setHandlerID( getHandlerID() );
			msg.setHandleType( getHandleType() );
			msg.setHandleCode( ReplyHandlerRow.HANDLED );
				
			// create new event queue row
			EventQueueRow newEventQueueRow = (EventQueueRow) EventQueueTable.getInstance().createRow();
			// The queued event is the challenge campaign's own event, with status NEW and
			// effective immediately.
			newEventQueueRow.setCustomerID(contextCustomerId);		
			newEventQueueRow.setConversationID(newCampaignRow.getConversationID());
			newEventQueueRow.setEventID(newCampaignRow.getEventID());
			newEventQueueRow.setStatus( EventQueueRow.NEW );
			newEventQueueRow.setEffectiveDate(new Date());

			// Subject field
			EventQueueDetailRow subjectEventQueueDetailRow  = (EventQueueDetailRow) 
					EventQueueDetailTable.getInstance().createRow();
			EventDetailRow subjectEventDetailRow =
					EventDetailTable.getInstance()
					.getRowByEventIdAndName( newCampaignRow.getEvent().getID(), subjectEventParamName, cx );
			subjectEventQueueDetailRow.setEventParameterID(subjectEventDetailRow.getID());
			subjectEventQueueDetailRow.setEventQueueID( newEventQueueRow.getID() );
			subjectEventQueueDetailRow.setValue(msg.getFieldToMatch(subjectMessageField));

			// Sender(From) field
			EventQueueDetailRow senderEventQueueDetailRow  = (EventQueueDetailRow) 
					EventQueueDetailTable.getInstance().createRow();
			EventDetailRow senderEventDetailRow =
					EventDetailTable.getInstance()
					.getRowByEventIdAndName( newCampaignRow.getEvent().getID(), fromEventParamName, cx );
			senderEventQueueDetailRow.setEventParameterID(senderEventDetailRow.getID());
			senderEventQueueDetailRow.setEventQueueID( newEventQueueRow.getID() );
			// The FromEmailAddress parameter is filled from the reply's "to" field.
			senderEventQueueDetailRow.setValue(msg.getFieldToMatch(toMessageField));

			// Content field
			EventQueueDetailRow contentEventQueueDetailRow  = (EventQueueDetailRow) 
					EventQueueDetailTable.getInstance().createRow();
			EventDetailRow contentEventDetailRow =
					EventDetailTable.getInstance()
					.getRowByEventIdAndName( newCampaignRow.getEvent().getID(), contentEventParamName, cx );
			contentEventQueueDetailRow.setEventParameterID(contentEventDetailRow.getID());
			contentEventQueueDetailRow.setEventQueueID( newEventQueueRow.getID() );
			contentEventQueueDetailRow.setValue(msg.getFieldToMatch(bodyMessageField));


			try {

				// The queue row goes in before its three detail rows, which carry its id in their
				// EventQueueID.
				newEventQueueRow.insert(cx);
				subjectEventQueueDetailRow.insert(cx);
				senderEventQueueDetailRow.insert(cx);
				contentEventQueueDetailRow.insert(cx);
				Debug.MRV.println( "Event queue row created for bounced email");

			}
			catch (DBRowExistsException de) {
				// If any insert reports an existing row, the remaining inserts in the block are
				// skipped, only an error line is logged, and the method still returns 3.
				Errors.println( "Event already exists: " + newEventQueueRow.toString());
			}


			return 3
					;
		}
		else{
			return 1
					;
		}
	}


}
