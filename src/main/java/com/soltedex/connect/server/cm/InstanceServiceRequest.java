package com.soltedex.connect.server.cm;

import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.server.service.ServiceRequest;

/**
 * This is a request that can be sent from any service to do some operation on the instance 
 * in a thread-safe manner.
 * 
 */
public class InstanceServiceRequest extends ServiceRequest
{
	/**
	 * Mutable through setInstanceQueueRow, so a handler may swap the row it works on.
	 */
	private InstanceQueueRow instanceQRow;
	
	public InstanceServiceRequest(InstanceQueueRow instanceQRow)
	{
		super("InstanceServiceRequest");
		// Identifies the request type to the service framework.
		this.instanceQRow = instanceQRow;
	}
	
	public InstanceQueueRow getInstanceQueueRow()
	{
		return instanceQRow;
	}
	
	public void setInstanceQueueRow(InstanceQueueRow instQRow)
	{
		this.instanceQRow = instQRow;
	}
}
