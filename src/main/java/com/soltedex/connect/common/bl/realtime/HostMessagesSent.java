/*
 * Holds one node's success and failure send throughputs for a single channel. It derives that
 * node's success rate from the two values and resolves the node's display name through NodeConfig.
 */
package com.soltedex.connect.common.bl.realtime;

import com.soltedex.connect.common.bl.BaseBusinessObject;
import com.soltedex.connect.common.config.NodeConfig;
import com.soltedex.connect.common.lib.Debug;

public class HostMessagesSent extends BaseBusinessObject {

	private long nodeID;
	private double messageSentSuccessThruput;
	private double messageSentFailureThruput;

	HostMessagesSent(long nodeID, double messageSentSuccessThruput,
			double messageSentFailureThruput) {
		this.nodeID = nodeID;
		this.messageSentSuccessThruput = messageSentSuccessThruput;
		this.messageSentFailureThruput = messageSentFailureThruput;
	}

	/**
	 * Expects lookupNode to find the node ID; Debug.kcassert checks this before getName is called
	 * on the result.
	 */
	public String getNodeName() {
		NodeConfig nc = NodeConfig.lookupNode(nodeID);
		Debug.kcassert(nc != null, "LookupNode returns null for node id "
				+ nodeID);
		return nc.getName();

	}

	/**
	 * Returns the same value as getSuccessThruput.
	 */
	public double getMessageSentThruput() {
		return messageSentSuccessThruput;
	}

	/**
	 * Success divided by success plus failure. For example, 30 and 10 give 0.75. When both are
	 * 0.0, the double division gives NaN.
	 */
	public double getSuccessRate() {
		return messageSentSuccessThruput
				/ (messageSentSuccessThruput + messageSentFailureThruput);
	}

	public double getSuccessThruput() {
		return messageSentSuccessThruput;
	}

	public double getFailureThruput() {
		return messageSentFailureThruput;
	}
}
