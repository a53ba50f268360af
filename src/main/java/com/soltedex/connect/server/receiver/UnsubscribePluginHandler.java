/*
 * Handles a device-unsubscribe message for one send plugin and returns a status code. It looks up
 * the plugin's send handler and the address attribute that handler uses, then visits each customer
 * attribute row whose value equals the device token. For each owner it fills a history row and
 * checks the customer's active subscriptions. The customer is unsubscribed only if every
 * interaction in those subscriptions' campaigns goes through a handler of the same class. The
 * attribute row is then deleted and the history row is saved.
 */
package com.soltedex.connect.server.receiver;

import com.solritra.common.counter.DurableCounter;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.BaseCustAttributesRow;
import com.soltedex.connect.common.db.BaseCustAttributesTable;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.ConversationRow;
import com.soltedex.connect.common.db.CustSubscriptionRow;
import com.soltedex.connect.common.db.CustSubscriptionTable;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.db.InteractionTable;
import com.soltedex.connect.common.db.SendHandlerRow;
import com.soltedex.connect.common.db.SendHandlerTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.UnsubscribeDeviceHistoryRow;
import com.soltedex.connect.common.db.UnsubscribeDeviceHistoryTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.subscriptions.CustSubscription;
import com.soltedex.connect.common.subscriptions.SubscriptionMgrException;

public class UnsubscribePluginHandler {
	public CustSubscription csubs = null;
	/**
	 * Taken from the shared receiver counters once per handler instance and raised once per handle
	 * call, before any lookup can fail.
	 */
	DurableCounter counter = ReceiverCounters.getInstance().getUnsubcribeCounter();
	
	public int handle(UnsubscribeDeviceMessage msg,
						  TransactionManager tm) {
		Debug.MRVV.println("UnsubscribeHandler for plugin " + msg.getClassname());
		counter.incrementValue();
		
		// Rebuilt on every call so unsubscribes run through the caller's transaction manager; the
		// field keeps the last instance.
		csubs = new CustSubscription(tm);

		SendHandlerRow sendHandler = SendHandlerTable.getInstance().getRow(
			msg.getPluginname(),
			msg.getClassname());

		// The send handler's address attribute names the customer attribute that holds device
		// tokens; rows whose value matches the token identify the customers owning this device.
		AttributeRow attributeRow = (AttributeRow)AttributeTable.getInstance().getRow(sendHandler.getAddressAttributeID());
		VArray custAttributeValues = BaseCustAttributesTable.getInstance(attributeRow).getRowsByValue(msg.getDeviceTokenId(),
			attributeRow);
		
		for (int h=0; h < custAttributeValues.size(); h++){
			BaseCustAttributesRow custAttributeRow = (BaseCustAttributesRow)custAttributeValues.elementAt(h);

			//customer owning the device address
			long customerID = custAttributeRow.getCustomerID();
			//save history row with set info
			UnsubscribeDeviceHistoryRow historyRow = (UnsubscribeDeviceHistoryRow)UnsubscribeDeviceHistoryTable.getInstance().createRow();
			historyRow.setCreationDate(CRMTime.getCurrentDate());
			historyRow.setProcess("PR");
			historyRow.setDeviceTokenId(msg.getDeviceTokenId());
			historyRow.setSendHandlerName(msg.getPluginname());
			historyRow.setSendHandlerClass(msg.getClassname());
			historyRow.setSendAddressAttributeId(custAttributeRow.getAttributeID());
			historyRow.setCustomerID(customerID);

			//check the customer's subscriptions
			CustomerRow customerRow = (CustomerRow)CustomerTable.getInstance().getRow(customerID);
			VArray custSubscriptionRows = CustSubscriptionTable.getInstance().getCustSubscriptions(customerRow);

			// Starts true, so a customer with no subscriptions, or only inactive ones, is
			// unsubscribed.
			boolean canUnsubscribe = true;

			for (int i=0; i< custSubscriptionRows.size(); i++){
				CustSubscriptionRow custSubscriptionRow = (CustSubscriptionRow)custSubscriptionRows.elementAt(i);
				if (custSubscriptionRow.isStatusActive()){
					//getCustomerSubscriptionsCampaigns find campaigns for their conversation
					ConversationRow conversationRow = custSubscriptionRow.getConversation();
					VArray campaignRows = CampaignTable.getInstance().getRows(conversationRow);

					for (int j=0; j<campaignRows.size(); j++){
						CampaignRow campaignRow = (CampaignRow)campaignRows.elementAt(j);
						VArray interactionRows = InteractionTable.getInstance().getRowsByCampaignId(campaignRow.getID());

						for (int k=0; k<interactionRows.size(); k++){
							InteractionRow interactionRow = (InteractionRow)interactionRows.elementAt(k);

							// An interaction passes only if it has a nonzero send handler ID whose
							// class name equals this plugin's; an ID of 0 or any other class
							// blocks the unsubscribe, so one such interaction in any campaign
							// keeps the customer subscribed.
							if (interactionRow.getSendHandlerId() != 0 && (((SendHandlerRow)SendHandlerTable.getInstance().getRow(interactionRow.getSendHandlerId())).getClassName()).equals(sendHandler.getClassName()))
								continue;
							else {
								canUnsubscribe = false;
								break;
							}
						}
						if (! canUnsubscribe)
							break;
					}
				}
				else {
					//status not active, set appropriate result code
					historyRow.setResultCode(3);
				}

				// Stops scanning the remaining subscriptions once a blocking interaction is found.
				if (! canUnsubscribe)
                    break;
			}

			if (canUnsubscribe){
				//unsubscribe from the address
				try {
					csubs.unsubscribe(customerID);
				}
				catch (SubscriptionMgrException e) {
					// A failure ends the whole call with 1, so later matching attribute rows go
					// unprocessed and this attribute row is not deleted.
					new CRMError(ErrorTypes.REPLY_HANDLER_FAILURE, "Unsubscribe handler: Customer: "+customerID, e).escalate();
					historyRow.setResultCode(999);
					historyRow.update();
					return 1;
				}
			}

			// The device address is removed whether or not the customer was unsubscribed; 5
			// records an unsubscribe, 4 a customer kept because of other send handlers.
			custAttributeRow.delete(tm);
			if (canUnsubscribe)
				historyRow.setResultCode(5);
			else
				historyRow.setResultCode(4);

			historyRow.update(tm);
		}
		// Returns 3 once every matching row is handled, including when no attribute value matches
		// the token.
		return 3;
	}
}
