package com.soltedex.connect.server.service;

import java.io.Serializable;

/**
 * A unit of work for a service. A service that is provided in this VM
 * queues the request for its service threads; a service that is requested
 * from another VM writes it to a connection towards that VM.
 * <p>
 * The type and data strings describe the request in status and dump output.
 */
public class ServiceRequest extends ServiceQueueElement implements Serializable
{
	/**
	 * Requests are written to other VMs, so both sides need the same value.
	 */
	private static final long serialVersionUID = 1L;

	private String serviceRequestType;
	private String serviceRequestData = "";

	/**
	 * Id of the VM the request is addressed to; 0 while it is addressed to
	 * any VM that provides the service.
	 */
	private int vmIdTarget = 0;

	/**
	 * The type is the request's class name, without its package.
	 */
	public ServiceRequest()
	{
		String className = getClass().getName();
		// For "a.b.TimerWork" this gives "TimerWork"; with no package lastIndexOf is -1, so the
		// whole name is kept.
		serviceRequestType = className.substring(className.lastIndexOf('.') + 1);
	}

	public ServiceRequest(String serviceRequestType)
	{
		this.serviceRequestType = serviceRequestType;
	}

	public ServiceRequest(String serviceRequestType, String serviceRequestData)
	{
		this.serviceRequestType = serviceRequestType;
		this.serviceRequestData = serviceRequestData;
	}

	public void setServiceRequestType(String serviceRequestType)
	{
		this.serviceRequestType = serviceRequestType;
	}

	public void setServiceRequestData(String serviceRequestData)
	{
		this.serviceRequestData = serviceRequestData;
	}

	/**
	 * Addresses the request to the VM with the given id.
	 */
	public void setServiceInstance(int vmId)
	{
		this.vmIdTarget = vmId;
	}

	/**
	 * Type and data in one line, as shown in a thread's target column, for
	 * example "Local Work: TimerWork".
	 */
	public String getServiceRequestQuickDescription()
	{
		// Null or empty data gives the type alone.
		if (serviceRequestData == null || serviceRequestData.length() == 0)
			return serviceRequestType;
		return serviceRequestType + ": " + serviceRequestData;
	}

	public String toString()
	{
		// The VM id shows only when the request is addressed to one VM.
		return "ServiceRequest { " + getServiceRequestQuickDescription()
			+ (vmIdTarget != 0 ? "; vm=" + vmIdTarget : "") + " }";
	}
}
