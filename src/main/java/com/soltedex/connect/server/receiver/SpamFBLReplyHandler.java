/*
 * Handles abuse (feedback loop) reports that pass isApplicable. When the message has no valid
 * context, one is parsed from the From header of the embedded reported message, or from its
 * Message-ID header if From is absent. The instance named in the context leads through its
 * interaction and campaign to a conversation, and the customer's subscription there is
 * unsubscribed. Lookup failures are escalated as errors, yet the message is still marked handled
 * and 3 is returned. Every early exit returns 1 without marking the message.
 */
package com.soltedex.connect.server.receiver;

import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.ConversationRow;
import com.soltedex.connect.common.db.CustSubscriptionRow;
import com.soltedex.connect.common.db.CustSubscriptionTable;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.InstanceQueueTable;
import com.soltedex.connect.common.db.ReplyHandlerRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.subscriptions.CustSubscription;
import com.soltedex.connect.common.subscriptions.SubscriptionMgrException;
import com.soltedex.connect.common.sysparam.receiver.SpamFBLReplyFilter;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

/**
 * Handle spam types of FBL. Unsubscribes the customer in the same way as the <code>UnsubscribeHandler</code>.
 */
public final class SpamFBLReplyHandler extends EmailReplyHandler {

	/**
	 * Replaced on each applicable call by a CustSubscription bound to that call's transaction; no
	 * code here reads it between calls.
	 */
	private CustSubscription csubs = null;

	public SpamFBLReplyHandler() {

		Debug.MRV.println("Construct a SpamFBLReplyHandler");

		// Locking the shared filter instance keeps the filter read and the registration call
		// together against any other code that locks the same instance, as the other handler
		// constructors here do.
		synchronized (SpamFBLReplyFilter.getInstance()) {
			messageFilters = SpamFBLReplyFilter.getInstance().getFilters();
			SpamFBLReplyFilter.getInstance().registerImmutableCached();
		}

		Debug.MRV.println("end of constructing of SpamFBLReplyHandler");
	}

	/**
	 * Unsubscribes the customer named in the abuse report and stops further checking.
	 * If no context can be found in the reported message, checking continues.
     */
    @Override
    public int handle(ReceiverMessage msg, TransactionManager tran) {

        if (isApplicable(msg)) {

            Debug.MRV.println("Handled by SpamFBLReplyHandler.");

			if (!msg.getContext().isValid()){

				/** This is an FBL message */

				MimeMessage origBody = msg.getFBLBody();
				String origFrom = null;

				// With no embedded reported message no context can be recovered, so the handler
				// returns 1 without setting any handler fields.
				if(origBody==null){
					Debug.MRV.println("Message does not contain rfc822 MESSAGE PART");
					return 1;
				}else{

					try{
						// getHeader returns null for an absent header, so the Message-ID
						// fallback is also tried in that case.
						String[] fromHeader = origBody.getHeader("from");
						if (fromHeader != null) {
							origFrom = fromHeader[0];
						} else {
							String[] idHeader = origBody.getHeader("Message-ID");
							if (idHeader != null) origFrom = idHeader[0];
						}
					}
					catch (MessagingException me){

						// When reading headers throws, only the Message-ID header is tried, and a
						// second failure leaves origFrom null.
						try{
							String[] idHeader = origBody.getHeader("Message-ID");
							if (idHeader != null) origFrom = idHeader[0];
						}catch(MessagingException mee){}
					}

					if(origFrom!=null){
						msg.getContext().parseContextFromString(origFrom);
					}
					else{
						return 1;
					}
				}
			}

			csubs = new CustSubscription(tran);
			try {
				long instID= msg.getContextInstanceID();
                long custID= msg.getContextCustomerID();

				InstanceQueueRow iqr = (InstanceQueueRow)InstanceQueueTable.getInstance().getRow(instID, true);
                if (iqr==null) {
                    throw new SubscriptionMgrException("Instance not found: " + msg.getContextInstanceID());
                }

				ConversationRow conv = iqr.getInteraction().getCampaign().getConversation();
				CustSubscriptionRow cs = CustSubscriptionTable.getInstance().getCustSubscription(conv, custID);
				if (cs == null) {
					throw new SubscriptionMgrException("Can't find a subscription entry in the subscription table for customer: " + custID +" in conversation " + conv.getID());
                }

				int persistent_status = cs.getStatus();
				boolean isUnsubCamp = iqr.getInteraction().getCampaign().getType() == CampaignRow.UNSUBSCRIBE_CAMPAIGN;
				// Statuses 3, 4 and 5 count as a first unsubscribe, but for an unsubscribe
				// campaign only status 2 does. For example, status 2 in an ordinary campaign sets
				// custAlreadyUnsubscribed, while status 4 there does not; the unsubscribe call
				// runs either way.
				boolean isFirstUnsubscribe = 
					(persistent_status == 5 
						|| persistent_status == 4 
						|| persistent_status == 3 
					);


				boolean isOptingOut = persistent_status == 2;
				boolean shouldIncreaseCounters =  isUnsubCamp ? isOptingOut : isFirstUnsubscribe;
				if (!shouldIncreaseCounters) {
					// this customer is apparently already out of the subscription list
					msg.custAlreadyUnsubscribed = true;
				}
				// now unsubscribe him
				csubs.unsubscribe(cs, conv);
				Debug.MRV.println("Customer with id " + custID + " unsubscribed as result of email abuse report.");

			} catch (SubscriptionMgrException e) {
				// Escalation does not end handling: the failure falls through to mark the message
				// handled and return 3.
				new CRMError(ErrorTypes.REPLY_HANDLER_FAILURE, 
						"SpamFBL Unsubscribe handler: Customer: " 
						+ msg.getContextCustomerID(),
						e).escalate();
			}

            msg.setHandlerID(getHandlerID());
            msg.setHandleType(getHandleType());
            msg.setHandleCode(ReplyHandlerRow.HANDLED);
            return 3;
        }
        return 1;
    }
}
