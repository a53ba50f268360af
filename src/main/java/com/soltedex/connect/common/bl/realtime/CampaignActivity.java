/*
 * Takes one snapshot of campaign sending activity from a RealtimeViewer: today's delivered,
 * archived and bounced message totals, several aggregate throughputs, and a per-channel map of
 * per-node sent and failed throughputs. All values are computed once in the package-private
 * constructor and only read afterwards through the getters. getAllHostMessagesSent builds each
 * channel's per-node list from three counters. isPluginEnabledOnDeployment looks up the
 * send-handler tables to decide whether the Android, Twitter and APNS channels appear in the map.
 */
package com.soltedex.connect.common.bl.realtime;

import com.solritra.common.counter.CounterDefinition;
import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.counter.CounterDefinitionConstants;
import com.soltedex.connect.common.db.ClusterToSendHandlerRow;
import com.soltedex.connect.common.db.ClusterToSendHandlerTable;
import com.soltedex.connect.common.db.SendHandlerRow;
import com.soltedex.connect.common.db.SendHandlerTable;
import com.soltedex.connect.common.lib.LongDictionary;

import java.util.HashMap;
import java.util.Map;

public class CampaignActivity extends CRMObject {

	/**
	 * Sum of several "sent" counter totals across channels; see the constructor for which counters
	 * are added.
	 */
	private long messagesDeliveriedSuccessfullyToday;
	private long messagesArchivedToday;
	private long messagesBouncedToday;
	private double customersTargettedThruput;
	/**
	 * Throughput fields come from getAggThruputForCounter, while the "Today" fields come from
	 * getAggTotalValueForCounter.
	 */
	private double emailsCreatedThruput;
	private double smsCreatedThruput;
	private double eventsProcessedThruput;
	/**
	 * Keys are channel labels ("Email", "Sms", and optionally "Android", "Twitter", "APNS"). Each
	 * value holds one entry per node.
	 */
	private Map<String, HostMessagesSentList> hostSentList = new HashMap<String, HostMessagesSentList>();

	public long getMessagesDeliveredSuccessfullyToday() {
		return messagesDeliveriedSuccessfullyToday;
	}

	public long getMessagesArchivedToday() {
		return messagesArchivedToday;
	}

	public long getMessagesBouncedToday() {
		return messagesBouncedToday;
	}

	public double getCustomersTargettedThruput() {
		return customersTargettedThruput;
	}

	public double getEmailsCreatedThruput() {
		return emailsCreatedThruput;
	}

	public double getEventsProcessedThruput() {
		return eventsProcessedThruput;
	}

	public double getSMSCreatedThruput() {
		return smsCreatedThruput;
	}

	/**
	 * Returns the field itself, so callers see and can change the map this object holds.
	 */
	public Map<String, HostMessagesSentList> getHostSentList() {
		return hostSentList;
	}

	/**
	 * Email (MS) and SMPP add both first-attempt and retry sent counts. C2DM, APNS and Twitter add
	 * only their first-attempt sent counts.
	 */
	CampaignActivity(RealtimeViewer realtimeViewer) {
		this.messagesDeliveriedSuccessfullyToday = realtimeViewer
				.getAggTotalValueForCounter(CounterDefinitionConstants.MS_MESSAGES_FIRST_ATTEMPT_SENT);
		this.messagesDeliveriedSuccessfullyToday += realtimeViewer.getAggTotalValueForCounter(CounterDefinitionConstants.MS_MESSAGES_RETRY_SENT);
		this.messagesDeliveriedSuccessfullyToday += realtimeViewer.getAggTotalValueForCounter(CounterDefinitionConstants.SMPP_MESSAGES_FIRST_ATTEMPT_SENT);
		this.messagesDeliveriedSuccessfullyToday += realtimeViewer.getAggTotalValueForCounter(CounterDefinitionConstants.SMPP_MESSAGES_RETRY_SENT);
		this.messagesDeliveriedSuccessfullyToday += realtimeViewer.getAggTotalValueForCounter(CounterDefinitionConstants.C2DM_MESSAGES_FIRST_ATTEMPT_SENT);
		this.messagesDeliveriedSuccessfullyToday += realtimeViewer.getAggTotalValueForCounter(CounterDefinitionConstants.APNS_MESSAGES_FIRST_ATTEMPT_SENT);
		this.messagesDeliveriedSuccessfullyToday += realtimeViewer.getAggTotalValueForCounter(CounterDefinitionConstants.TWITTER_MESSAGES_FIRST_ATTEMPT_SENT);
		
		this.messagesArchivedToday = realtimeViewer
				.getAggTotalValueForCounter(CounterDefinitionConstants.MA_MESSAGES_ARCHIVED);
		
		// Bounces combine the composer's undeliverable email and SMS counts with the bounce
		// categories from the reply counters.
		this.messagesBouncedToday = realtimeViewer.getAggTotalValueForCounter(CounterDefinitionConstants.CM_EMAILS_UNDELIVERABLE);
		this.messagesBouncedToday += realtimeViewer.getAggTotalValueForCounter(CounterDefinitionConstants.CM_SMS_UNDELIVERABLE);
		this.messagesBouncedToday += realtimeViewer.getAggTotalValueForCounter(CounterDefinitionConstants.MPMR_REPLIES_PERM_BOUNCE);
		this.messagesBouncedToday += realtimeViewer.getAggTotalValueForCounter(CounterDefinitionConstants.MPMR_REPLIES_TEMP_BOUNCE);
		this.messagesBouncedToday += realtimeViewer.getAggTotalValueForCounter(CounterDefinitionConstants.MPSR_REPLIES_PERM_BOUNCE);
		
		this.customersTargettedThruput = realtimeViewer
				.getAggThruputForCounter(CounterDefinitionConstants.TQ_PREPPED_COUNT);
		
		this.emailsCreatedThruput = realtimeViewer.getAggThruputForCounter(CounterDefinitionConstants.CM_EMAIL_MESSAGES_CREATED);
		
		this.smsCreatedThruput = realtimeViewer.getAggThruputForCounter(CounterDefinitionConstants.CM_SMS_MESSAGES_CREATED);
		
		// Events-processed throughput adds only the MS and SMPP send-success event counters.
		this.eventsProcessedThruput = realtimeViewer.getAggThruputForCounter(CounterDefinitionConstants.MS_EVENT_SEND_SUCCESS);
		this.eventsProcessedThruput += realtimeViewer.getAggThruputForCounter(CounterDefinitionConstants.SMPP_EVENT_SEND_SUCCESS);
		
		// "Email" and "Sms" are always present. The other channels are added only when their
		// sender plugin is enabled on one of the selected deployments.
		hostSentList.put("Email", getAllHostMessagesSent(realtimeViewer,
				CounterDefinitionConstants.MS_MESSAGES_FIRST_ATTEMPT_SENT,
				CounterDefinitionConstants.MS_MESSAGES_FIRST_ATTEMPT_FAIL_TEMP,
				CounterDefinitionConstants.MS_MESSAGES_FIRST_ATTEMPT_FAIL_PERM));
		
		hostSentList.put("Sms", getAllHostMessagesSent(realtimeViewer,
				CounterDefinitionConstants.SMPP_MESSAGES_FIRST_ATTEMPT_SENT,
				CounterDefinitionConstants.SMPP_MESSAGES_FIRST_ATTEMPT_FAIL_TEMP,
				CounterDefinitionConstants.SMPP_MESSAGES_FIRST_ATTEMPT_FAIL_PERM));
		if (isPluginEnabledOnDeployment(
				"renrorix.connect.android.AndroidSenderPlugin",
				realtimeViewer.getSelectedDeploymentIds())) {
			hostSentList.put("Android", getAllHostMessagesSent(realtimeViewer,
					CounterDefinitionConstants.C2DM_MESSAGES_FIRST_ATTEMPT_SENT,
					CounterDefinitionConstants.C2DM_MESSAGES_FIRST_ATTEMPT_FAIL_TEMP,
					CounterDefinitionConstants.C2DM_MESSAGES_FIRST_ATTEMPT_FAIL_PERM));
		}

		if (isPluginEnabledOnDeployment(
				"renrorix.connect.twittersender.TwitterSenderPlugin",
				realtimeViewer.getSelectedDeploymentIds())) {
			hostSentList.put("Twitter",getAllHostMessagesSent(realtimeViewer,
					CounterDefinitionConstants.TWITTER_MESSAGES_FIRST_ATTEMPT_SENT,
					CounterDefinitionConstants.TWITTER_MESSAGES_FIRST_ATTEMPT_FAIL_TEMP,
					CounterDefinitionConstants.TWITTER_MESSAGES_FIRST_ATTEMPT_FAIL_PERM));
		}
		if (isPluginEnabledOnDeployment(
				"renrorix.connect.apns.APNSSenderPlugin",
				realtimeViewer.getSelectedDeploymentIds())) {
			hostSentList.put("APNS",getAllHostMessagesSent(realtimeViewer,
					CounterDefinitionConstants.APNS_MESSAGES_FIRST_ATTEMPT_SENT,
					CounterDefinitionConstants.APNS_MESSAGES_FIRST_ATTEMPT_FAIL_TEMP,
					CounterDefinitionConstants.APNS_MESSAGES_FIRST_ATTEMPT_FAIL_PERM));
		}
			
	}
	
	
	/**
	 * For one channel, gathers every node that appears in any of the three counters' dumps. It
	 * then makes one HostMessagesSent per node, whose success throughput is the sent counter's
	 * per-node throughput and whose failure throughput is the temporary plus permanent failure
	 * throughputs.
	 */
	public HostMessagesSentList getAllHostMessagesSent(
			RealtimeViewer realtimeViewer,
			CounterDefinition sent, CounterDefinition failTemp,
			CounterDefinition fail_Perm) {
		
		HostMessagesSentList hostMessagesSentList = new HostMessagesSentList();
		VArray msDumps = realtimeViewer.getDumpsByCounterDefinition(sent);

		VArray msTempFailDumps = realtimeViewer
				.getDumpsByCounterDefinition(failTemp);
		
		
		VArray msPermFailDumps = realtimeViewer
				.getDumpsByCounterDefinition(fail_Perm);

		LongDictionary nodeIDs = new LongDictionary();
		// Node IDs from all three dump sets are merged, so a node that only ever failed still gets
		// an entry. For example, a node seen only in the failTemp dumps is listed with whatever
		// sent throughput the viewer reports for it.
		RealtimeViewer.retrieveAvailableNodes(nodeIDs, msDumps);
		RealtimeViewer.retrieveAvailableNodes(nodeIDs, msTempFailDumps);
		RealtimeViewer.retrieveAvailableNodes(nodeIDs, msPermFailDumps);
		long[] nodes = nodeIDs.getElements();

		for (int j = 0; j < nodes.length; j++) {

			// Failure is the sum of both failure kinds. For example, temp 2.0 and perm 0.5 on a
			// node give a failure throughput of 2.5.
			HostMessagesSent hostMessagesSent = new HostMessagesSent(nodes[j],
					realtimeViewer.getThruputForCounterByNode(sent,
							nodes[j]),
					realtimeViewer.getThruputForCounterByNode(failTemp,
							nodes[j])
							+ realtimeViewer
									.getThruputForCounterByNode(fail_Perm,
											nodes[j]));
			hostMessagesSentList.addObjectToList(hostMessagesSent);
		}
		return hostMessagesSentList;
	}
	
	/**
	 * Returns true as soon as any deployment in depls has a cluster link to any send handler of
	 * the given class name with status 1. A null or empty depls returns false without querying the
	 * tables.
	 */
	public boolean isPluginEnabledOnDeployment(String classname, long[] depls) {
		if (depls != null && depls.length >= 1) {
			VArray sendhandlers = SendHandlerTable.getInstance()
					.getRowsByClassname(classname);
			// The outer loop runs over deployments and the inner loop over handler rows, so the
			// first match in that order ends the search. getClusterToSendHandler can return null
			// when no link exists, and that case is skipped.
			for (long depl : depls) {
				for (int i = 0; i < sendhandlers.size(); i++) {
					SendHandlerRow sendhandler = (SendHandlerRow) sendhandlers
							.elementAt(i);
					ClusterToSendHandlerRow row = ClusterToSendHandlerTable
							.getInstance().getClusterToSendHandler(
									sendhandler.getID(), depl);
					// status 1 marks an enabled send handler
					if (row != null
							&& row.getStatus() == 1)
						return true;
				}

			}
			return false;
		} else
			return false;

	}


}
