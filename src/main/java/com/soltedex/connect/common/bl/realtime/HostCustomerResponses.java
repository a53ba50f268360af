/*
 * Holds one node's ID and its summed customer request count, and resolves the node's display name
 * through NodeConfig each time the name is requested.
 */
package com.soltedex.connect.common.bl.realtime;

import com.soltedex.connect.common.bl.BaseBusinessObject;
import com.soltedex.connect.common.config.NodeConfig;
import com.soltedex.connect.common.lib.Debug;

public class HostCustomerResponses extends BaseBusinessObject {
	
	private long nodeID;
	private long requests;

	
	HostCustomerResponses(long nodeID,  long requests)
	{
		this.nodeID = nodeID;		
		this.requests = requests;			
	}
	
	/**
	 * Expects lookupNode to find the node ID; Debug.kcassert checks this before getName is called
	 * on the result.
	 */
	public String getNodeName() {
		NodeConfig nc = NodeConfig.lookupNode(nodeID);
		Debug.kcassert(nc != null,"LookupNode returns null for node id "+nodeID);
		return nc.getName();
		
	}
	
	public long getCustomerRequests()
	{
		return requests;
	}

}
