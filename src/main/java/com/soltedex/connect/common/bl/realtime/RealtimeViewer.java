/*
 * Fetches the "realtime" dump from the VMs of the chosen deployments, keeps the counter dumps that
 * arrived and records each VM that answered with an error. The three public getters build
 * analytics views that hold this viewer and read counters through the package-private helpers.
 * Those helpers filter the cached dumps by counter definition and then either pick one node's dump
 * or merge all matches. retrieveRealtime must run before any helper, since the dump list is only
 * assigned there.
 */
package com.soltedex.connect.common.bl.realtime;

import com.solritra.common.counter.CounterDefinition;
import com.solritra.common.counter.CounterDump;
import com.solritra.common.counter.DurableCounterDump;
import com.solritra.common.dump.DumpList;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.dump.DumpClientSet;
import com.soltedex.connect.common.dump.DumpError;
import com.soltedex.connect.common.dump.DumpRequest;
import com.soltedex.connect.common.dump.VMFilter;
import com.soltedex.connect.common.lib.LongDictionary;
import com.soltedex.connect.common.sysparam.Config;

public class RealtimeViewer {

	/**
	 * Counter dumps from the last fetch; stays empty when no VM returned data.
	 */
	private VArray availableCounterDumps;
	/**
	 * One UnavailableComponent per DumpError returned by the last fetch.
	 */
	private VArray unavailableComponents;
	private long[] selectedDeploymentIds;

	public VArray getUnavailableComponents() {
		return unavailableComponents;
	}

	/**
	 * Each call resets both lists, so results of an earlier fetch are dropped.
	 */
	public void retrieveRealtime(long... deplIds) {
		setSelectedDeploymentIds(deplIds);
		DumpClientSet dcs;
		dcs = DumpClientSet.createInstance(new VMFilter(), deplIds);
		availableCounterDumps = new VArray();
		unavailableComponents = new VArray();
		String command = "fetch"; //$NON-NLS-1$
		VArray vDumpArgs = new VArray();
		vDumpArgs.addElement("realtime"); //$NON-NLS-1$
		DumpRequest request = new DumpRequest(command, vDumpArgs);
		// The returned array mixes DumpError entries with DumpList entries; the loop below sorts
		// them.
		VArray dumps = dcs.fetchDumps(request, deplIds);
		DumpList totalList = null;
		Object obj;
		DumpError error;
		for (int i = 0; i < dumps.size(); i++) {
			obj = dumps.elementAt(i);
			if (obj instanceof DumpError) {
				error = (DumpError) obj;
				unavailableComponents.addElement(new UnavailableComponent(error
						.getNodeId(), error.getVmId(), deplIds));
			} else if (totalList == null) {
				// The first DumpList becomes the accumulator and later lists are appended to it
				// with addList.
				totalList = (DumpList) obj;
			} else {
				totalList.addList((DumpList) obj);
			}
		}

		// If every result was an error, the empty array created above is kept and lookups find
		// nothing.
		if (totalList != null) {
			availableCounterDumps = totalList.getDumpListItems();
		}
		dcs.close();
	}

	/**
	 * Each call builds a new view over this viewer, so it reads whatever the latest fetch cached.
	 */
	public CustomerAnalytics getCustomerAnalytics() {
		return new CustomerAnalytics(this);
	}

	public CampaignActivity getCampaignActivity() {
		return new CampaignActivity(this);
	}

	public CustomerResponse getCustomerResponse() {
		return new CustomerResponse(this);
	}

	// helper methods

	// get an array of the agg count dumps for a given counter definition

	VArray getDumpsByCounterDefinition(CounterDefinition counterDefinition) {
		// Keeps cached order and matches with CounterDefinition.equals; returns an empty array
		// when nothing matches.
		VArray rc = new VArray();
		for (int i = 0; i < availableCounterDumps.size(); i++) {
			CounterDump temp = (CounterDump) availableCounterDumps.elementAt(i);
			if (temp.getCounterDefinition().equals(counterDefinition)) {
				rc.addElement(temp);
			}
		}
		return rc;
	}

	// get aggregated value for a counter

	double getAggValueForCounter(CounterDefinition cDef) {
		// The value is the aggregate over every node's dump; with no match it is that of a fresh,
		// unmerged CounterDump.
		CounterDump rc = getAggCounterDump(cDef);
		return rc.getValue();
	}

	long getAggTotalValueForCounter(CounterDefinition cDef) {
		// Every matching dump must be a DurableCounterDump, or the cast in the merge fails.
		DurableCounterDump rc = getAggDurableCounterDump(cDef);
		return rc.getTotalValue();
	}

	long getTotalValueForCounterByNode(CounterDefinition cDef, long nodeID) {
		long rc = 0;
		// The cast requires the dump for this definition to be durable; a node without a dump
		// gives 0.
		DurableCounterDump temp = (DurableCounterDump) getDumpForCounterByNode(
				cDef, nodeID);
		if (temp != null) {
			rc = temp.getTotalValue();
		}
		return rc;
	}

	// end aggregation

	// retrieve available nodes from dumps

	static void retrieveAvailableNodes(LongDictionary nodes, VArray dumps) {

		// Every element must be a CounterDump; each contributes its node id.
		for (int ii = 0; ii < dumps.size(); ii++) {
			CounterDump tempMSDump = (CounterDump) dumps.elementAt(ii);
			nodes.put(tempMSDump.getNodeId());
		}
	}

	/**
	 * 3,600,000 ms, which fits in int arithmetic before widening to long.
	 */
	private long MILLIS_IN_HOUR = (60 * 60 * 1000);

	double getAggThruputForCounter(CounterDefinition cDef) {
		CounterDump rc = getAggCounterDump(cDef);
		// Converts a count over elapsed ms into a per-hour rate: 50 over 1,800,000 ms gives 50 *
		// 3,600,000 / 1,800,000 = 100; zero elapsed time returns NaN instead of dividing.
		if (rc.getTimeElapsed() != 0) {
			return ((rc.getValue() * MILLIS_IN_HOUR) / rc.getTimeElapsed());
		} else {
			return Double.NaN;
		}
	}

	double getValueForCounterByNode(CounterDefinition cDef, long nodeID) {
		// A node with no dump for this counter gives 0, the same as a real zero count.
		double rc = 0;

		CounterDump temp = getDumpForCounterByNode(cDef, nodeID);
		if (temp != null) {
			rc = temp.getValue();
		}
		return rc;
	}

	double getThruputForCounterByNode(CounterDefinition cDef, long nodeID) {
		// Starting at NaN means both a missing node and zero elapsed time yield NaN rather than 0.
		double rc = Double.NaN;
		CounterDump temp = getDumpForCounterByNode(cDef, nodeID);
		if (temp != null && temp.getTimeElapsed() != 0) {
			rc = ((temp.getValue() * MILLIS_IN_HOUR) / (temp.getTimeElapsed()));
		}
		return rc;
	}

	// helper methods
	// get counter Dump by counter Def and nodeID
	private CounterDump getDumpForCounterByNode(CounterDefinition cDef,
			long nodeID) {
		VArray dumps = getDumpsByCounterDefinition(cDef);
		CounterDump temp = null;
		// Scans from the end, so if a node has several dumps for this counter, the last one in
		// cached order wins.
		for (int i = dumps.size() - 1; i >= 0; i--) {
			temp = (CounterDump) dumps.elementAt(i);
			if (temp.getNodeId() == nodeID) {
				return temp;
			}
		}
		return null;
	}

	// aggregation
	private CounterDump getAggCounterDump(CounterDefinition cDef) {
		VArray dumps = getDumpsByCounterDefinition(cDef);
		// A fresh dump for the definition is the accumulator, so no cached dump is used to hold
		// the sum.
		CounterDump rc = new CounterDump(cDef);
		for (int i = 0; i < dumps.size(); i++) {
			rc.aggCounterDump((CounterDump) dumps.elementAt(i));
		}
		return rc;
	}

	private DurableCounterDump getAggDurableCounterDump(CounterDefinition cDef) {
		VArray dumps = getDumpsByCounterDefinition(cDef);
		DurableCounterDump rc = new DurableCounterDump(cDef);
		for (int i = 0; i < dumps.size(); i++) {
			rc.aggCounterDump((DurableCounterDump) dumps.elementAt(i));
		}
		return rc;
	}

	// quick test method

	public static void main(String[] args) {
		// Configuration has to be initialised before the fetch.
		Config.init();
		RealtimeViewer realtimeViewer = new RealtimeViewer();
		// No deployment ids are passed, so the fetch runs with an empty id array.
		realtimeViewer.retrieveRealtime();
		VArray unavailable = realtimeViewer.getUnavailableComponents();
		System.out.println("Unavailable components: " + unavailable.size()); //$NON-NLS-1$
		Object obj;
		UnavailableComponent uc;
		for (int jj = 0; jj < unavailable.size(); jj++) {
			obj = unavailable.elementAt(jj);
			uc = (UnavailableComponent) obj;
			System.out.println("Unavailable: " + uc.getNodeName() //$NON-NLS-1$
					+ "/" + uc.getComponentName()); //$NON-NLS-1$
		}

		System.out.println();

		// campaign
		CampaignActivity campaignActivity = realtimeViewer.getCampaignActivity();
		System.out
		.println("Messages sent successful: " + campaignActivity.getMessagesDeliveredSuccessfullyToday()); //$NON-NLS-1$
		System.out.println("Messages bounced: " + campaignActivity.getMessagesBouncedToday()); //$NON-NLS-1$
		System.out.println("Targeting Rate: " + campaignActivity.getCustomersTargettedThruput()); //$NON-NLS-1$
		System.out.println("Email Create Rate: " + campaignActivity.getEmailsCreatedThruput()); //$NON-NLS-1$
		System.out.println("Event Processing Rate: " + campaignActivity.getEventsProcessedThruput()); //$NON-NLS-1$

		HostMessagesSentList hostMessagesSentList = campaignActivity
		.getHostSentList().get("Email"); //$NON-NLS-1$
		System.out.println("Total SuccessRate: " //$NON-NLS-1$
				+ hostMessagesSentList.getTotalSuccessRate());

		HostMessagesSent temp;
		for (int i = 0; i < hostMessagesSentList.size(); i++) {
			temp = hostMessagesSentList.getHostMessagesSentAt(i);
			System.out.println(temp.getNodeName() + " " //$NON-NLS-1$
					+ temp.getMessageSentThruput() + "/" //$NON-NLS-1$
					+ temp.getSuccessRate());
		}

		System.out.println();

		// customer response
		CustomerResponse customerResponse = realtimeViewer
		.getCustomerResponse();
		System.out.println("Unsubscribe requests: " //$NON-NLS-1$
				+ customerResponse.getUnsubscribeRequestsToday());
		System.out.println("Redirections: " + customerResponse.getRedirectionsToday()); //$NON-NLS-1$
		System.out.println("Click Requests: " //$NON-NLS-1$
				+ customerResponse.getClickRequestsToday());
		System.out.println("Conversions: " //$NON-NLS-1$
				+ customerResponse.getConversionsToday());
		System.out.println("Read Detections: " //$NON-NLS-1$
				+ customerResponse.getReadDetectedToday());
		System.out.println("HTML Detections: " //$NON-NLS-1$
				+ customerResponse.getHTMLDetectedToday());
		HostCustomerResponsesList hostCustomerResponsesList = customerResponse
		.getHostCustomerResponsesList();
		System.out.println("Total requests: " //$NON-NLS-1$
				+ hostCustomerResponsesList.getTotalCustomerRequests());

		HostCustomerResponses temp2;
		for (int i = 0; i < hostCustomerResponsesList.size(); i++) {
			temp2 = hostCustomerResponsesList.getHostCustomerResponsesAt(i);
			System.out.println(temp2.getNodeName() + " " //$NON-NLS-1$
					+ temp2.getCustomerRequests());
		}

		System.out.println();

		// customer analytics
		CustomerAnalytics customerAnalytics = realtimeViewer
		.getCustomerAnalytics();
		LogAnalysis rc = customerAnalytics.getMessageSendingLog();
		System.out.print("Message sending log: " + rc.getProcessingRate()); //$NON-NLS-1$
		System.out.print(" entries/hr; " + rc.getRemaining() + " remaining; "); //$NON-NLS-1$ //$NON-NLS-2$
		System.out.println(rc.getEstimateTimeToComplete() + " millis to complete"); //$NON-NLS-1$

		rc = customerAnalytics.getLinkRequestLog();
		System.out.print("Link request log: " + rc.getProcessingRate()); //$NON-NLS-1$
		System.out
		.print(" entries/hr; " + rc.getRemaining() + " remaining; "); //$NON-NLS-1$ //$NON-NLS-2$
		System.out.println(rc.getEstimateTimeToComplete() + " millis to complete"); //$NON-NLS-1$

		rc = customerAnalytics.getEmailReplyLog();
		System.out.print("Email reply log: " + rc.getProcessingRate()); //$NON-NLS-1$
		System.out
		.print(" entries/hr; " + rc.getRemaining() + " remaining; "); //$NON-NLS-1$ //$NON-NLS-2$
		System.out.println(rc.getEstimateTimeToComplete() + " millis to complete"); //$NON-NLS-1$

		rc = customerAnalytics.getConversionLog();
		System.out.print("Conversion log: " + rc.getProcessingRate()); //$NON-NLS-1$
		System.out
		.print(" entries/hr; " + rc.getRemaining() + " remaining; "); //$NON-NLS-1$ //$NON-NLS-2$
		System.out.println(rc.getEstimateTimeToComplete() + " millis to complete"); //$NON-NLS-1$

		System.out.println("Total entries processed: " //$NON-NLS-1$
				+ customerAnalytics.getTotalEntriesProcessedToday());
		System.out
		.println("Total remaining: " //$NON-NLS-1$
				+ customerAnalytics.getTotalRemaining()
				+ "; Estimate time: " //$NON-NLS-1$
				+ customerAnalytics.getTotalEstimateTimeToComplete());

	}

	/**
	 * Ids given to the most recent retrieveRealtime call.
	 */
	public long[] getSelectedDeploymentIds() {
		return selectedDeploymentIds;
	}

	public void setSelectedDeploymentIds(long[] selectedDeploymentIds) {
		this.selectedDeploymentIds = selectedDeploymentIds;
	}

}
