/*
 * Handles opt-out replies that pass isApplicable. It counts each match, then finds the message's
 * instance, its campaign's conversation and the customer's subscription in it. It unsubscribes the
 * customer either from that conversation or, when the matched text contains the keyword, by
 * customer ID alone. A missing instance or subscription is escalated as an error, and the message
 * is still marked handled and 3 returned. A message that does not match returns 1.
 */
package com.soltedex.connect.server.receiver;

import com.solritra.common.counter.DurableCounter;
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
import com.soltedex.connect.common.sysparam.receiver.UnsubscribeFilter;

/**
 * Handle OPT OUT messages. 
 * <br>
 * A message is an OPT OUT if it matches one of the unsubscribe filters. The customer
 * and instance are taken from the message context.
 */
public class UnsubscribeHandler extends EmailReplyHandler {

		/**
		 * The keyword in the matched text that requests unsubscribing from everything.
		 */
		private static String UNSUBSCRIBE_ALL_KEY = "all";

		/**
		 * Rebuilt on each applicable call around that call's transaction.
		 */
		private CustSubscription csubs = null;

		/**
		 * The counter for unsubscribing.
		 */
		DurableCounter counter = ReceiverCounters.getInstance().getUnsubcribeCounter();

		public UnsubscribeHandler() {

			Debug.MRV.println("construct an UnsubscribeHandler");

			// The filter instance is locked so that its filters are read and the registration call
			// made together, as in the other handler constructors.
			synchronized (UnsubscribeFilter.getInstance()) {
				messageFilters = UnsubscribeFilter.getInstance().getFilters();
				UnsubscribeFilter.getInstance().registerImmutableCached();
			}

			Debug.MRV.println("End of constructing an UnsubscribeHandler");
		}

		/** 
		* Handles an unsubscribe message.
		*/
		@Override
		public int handle(ReceiverMessage msg, TransactionManager tran) {
			Debug.MRVV.println("UnsubscribeHandler running");

			if (isApplicable(msg)) {
				Debug.MRV.println("Handled by unsubscribe handler. "
					+ msg.getMatchedString());

				// Incremented before any lookup, so matches whose instance or subscription cannot
				// be found are counted too.
				counter.incrementValue();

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
						throw new SubscriptionMgrException("Can't find a subscription entry in the subscription table for customer: " + custID + " in conversation " + conv.getID());
                	}

					int persistent_status = cs.getStatus();
					boolean isUnsubCamp = iqr.getInteraction().getCampaign().getType() == CampaignRow.UNSUBSCRIBE_CAMPAIGN;
					// Status 3, 4 or 5 marks a first unsubscribe in an ordinary campaign, but in
					// an unsubscribe campaign only status 2 does. For example, status 5 in an
					// unsubscribe campaign sets custAlreadyUnsubscribed, yet the unsubscribe still
					// runs.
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
					// Unsubscribe from everything if the matched text contains "all",
					// otherwise only from this conversation.
					if (msg.getMatchedString().toLowerCase().indexOf(UNSUBSCRIBE_ALL_KEY) >= 0) {
						// This path still needs the instance and subscription lookups above to
						// succeed. Matched text "Stop ALL" lowercases to contain "all" and takes
						// this path.
						csubs.unsubscribe(msg.getContextCustomerID());
					} else {
						csubs.unsubscribe(cs, conv);
					}
				} catch (SubscriptionMgrException e) {
					// After escalating, the message is stamped exactly as on success, so a failed
					// lookup also returns 3.
					new CRMError(ErrorTypes.REPLY_HANDLER_FAILURE, 
							"Unsubscribe handler: Customer: " 
							+ msg.getContextCustomerID(),
							e).escalate();
					msg.setHandlerID(getHandlerID());
					msg.setHandleType(getHandleType());
					msg.setHandleCode(ReplyHandlerRow.HANDLED);
					return 3;
				}				

				// now continue with handling as usual
				Debug.MRV.println("Handled by Unsubscribe handler: "
					+ msg.getMatchedString());

				msg.setHandlerID(getHandlerID());
				msg.setHandleType(getHandleType());
				msg.setHandleCode(ReplyHandlerRow.HANDLED);
				return 3;

			} 
			Debug.MRV.println("UnsubscribeHandler -- no match");
			return 1;
		}

	    @Override
	    public String getInfo() {
		    return "Unsubscribe";
	    }
}
