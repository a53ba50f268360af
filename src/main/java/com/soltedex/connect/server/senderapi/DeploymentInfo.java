package com.soltedex.connect.server.senderapi;

import com.soltedex.connect.common.config.NodeConfig;

/**
 * Class for encapsulation of info about 
 * node deployment properties such as number of CPUs
 *
 */
public class DeploymentInfo
{
    /**
     * Holds no state; every value is read from the local node configuration on each call.
     */
    public DeploymentInfo()
    {
    }
	
	public int getNumberOfCPU() 
	{
		return NodeConfig.getLocalNode().getNumberOfCPU();
	}
	
}
