/*
 * Typed list of HostMessagesSent entries that combines all nodes' throughputs into totals for one
 * channel.
 */
package com.soltedex.connect.common.bl.realtime;

import com.soltedex.connect.common.bl.BusinessObjectList;

public class HostMessagesSentList extends BusinessObjectList {
	public HostMessagesSent getHostMessagesSentAt(int i) {
		return (HostMessagesSent) elementAt(i);
	}

	/**
	 * Adds up throughputs before dividing rather than averaging per-node rates. For example, nodes
	 * with 30/10 and 0/60 give 30/100 = 0.3, not 0.375. An empty list divides 0 by 0 and gives
	 * NaN.
	 */
	public double getTotalSuccessRate() {
		double totalSuccess = 0;
		double totalFailure = 0;

		for (int i = 0; i < size(); i++) {
			totalSuccess = totalSuccess
					+ getHostMessagesSentAt(i).getSuccessThruput();
			totalFailure = totalFailure
					+ getHostMessagesSentAt(i).getFailureThruput();
		}

		return totalSuccess / (totalSuccess + totalFailure);
	}
	
	/**
	 * Sum of each node's success throughput. An empty list gives 0.
	 */
	public double getTotalMessagesSentThruput() {
		double totalMsgsSent = 0;
		for (int i = 0; i < size(); i++) {
			totalMsgsSent = totalMsgsSent
					+ getHostMessagesSentAt(i).getMessageSentThruput();
		}
		return totalMsgsSent;
	}
}
