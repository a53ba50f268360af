package com.soltedex.connect.server.service;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.config.ServiceConfig;

/**
 * Queue manager of a provider that has a queue of its own, as long as the
 * service's configured queue length.
 */
public class SingleServiceQueueManager extends CRMObject implements ServiceQueueManager
{
	/**
	 * How long a service thread waits for a request before it checks again
	 * whether it is still wanted.
	 */
	private static final long MS_DEQUEUE_WAIT = 1000;

	private ServiceProvider provider;
	private ServiceQueue queue = null;
	private boolean fShutdown = false;

	public SingleServiceQueueManager(ServiceProvider provider)
	{
		this.provider = provider;
	}

	public void start(ServiceConfig info)
	{
		// Until start, queue is null; reconfigure, enqueue and dequeue must come after it.
		queue = new ServiceQueue(info.getQueueLength());
	}

	public void reconfigure(ServiceConfig info)
	{
		queue.setMaxCount(info.getQueueLength());
	}

	/**
	 * Requests still queued are not handed out any more.
	 */
	public void shutdown()
	{
		// Threads waiting in dequeueSQE are not woken; they see the flag after at most
		// MS_DEQUEUE_WAIT.
		fShutdown = true;
	}

	/**
	 * Waits while the queue is full.
	 */
	public void enqueueServiceRequest(ServiceRequest request)
	{
		queue.enqueue(request);
	}

	public boolean tryDequeueServiceRequest(ServiceThreadRequest str)
	{
		if (fShutdown)
			return false;
		ServiceRequest request = (ServiceRequest) queue.dequeueSQE(MS_DEQUEUE_WAIT);
		if (request == null)
			return false;
		str.serviceRequest = request;
		// Handler and service are read from the provider for each request.
		str.serviceHandler = provider.getServiceHandler();
		str.service = provider.getService();
		str.serviceProvider = provider;
		return true;
	}

	public boolean isQueueFull()
	{
		return queue.isQueueFull();
	}
}
