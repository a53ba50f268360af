package com.soltedex.connect.server.service;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.config.ServiceConfig;
import com.soltedex.connect.common.lib.Debug;

/**
 * Provides a service in this VM: requests given to the service go to a
 * queue manager, and service threads take them from it and pass them to the
 * handler. Threads are started as requests arrive and no thread is idle, up
 * to the service's configured maximum; their priority follows the service's
 * priority (1 low, 2 normal, 3 high).
 */
public class ServiceProvider extends CRMObject
{
	private ServiceHandler handler;
	private ServiceQueueManager serviceQueueManager;
	private Service service = null;

	/**
	 * Every thread started and not yet let go; its size is compared with cThreadsMax.
	 */
	private VArray vThreads = new VArray();
	private int cThreadsIdle = 0;
	private int cThreadsMax = 0;
	private int threadPriority = Thread.NORM_PRIORITY;
	private boolean fRunning = false;

	public ServiceProvider(ServiceHandler handler)
	{
		this(handler, null);
	}

	/**
	 * With no queue manager given, the provider gets a queue of its own.
	 */
	public ServiceProvider(ServiceHandler handler, ServiceQueueManager serviceQueueManager)
	{
		this.handler = handler;
		this.serviceQueueManager = (serviceQueueManager != null)
			? serviceQueueManager
			: new SingleServiceQueueManager(this);
	}

	public ServiceHandler getServiceHandler()
	{
		return handler;
	}

	public ServiceQueueManager getServiceQueueManager()
	{
		return serviceQueueManager;
	}

	public Service getService()
	{
		return service;
	}

	void setService(Service service)
	{
		this.service = service;
	}

	/**
	 * The service must be set; a provider is started once.
	 */
	public synchronized void start(ServiceConfig config)
	{
		Debug.kcassert(service != null, "provider has no service");
		Debug.kcassert(!fRunning, "provider of " + service + " already started");
		// The queue is started and the limits set before fRunning, so enqueue starts no thread
		// until both are in place.
		serviceQueueManager.start(config);
		setThreadLimits(config);
		fRunning = true;
		Debug.SV.println("providing " + service + ": threads=" + cThreadsMax
			+ " queue=" + config.getQueueLength());
	}

	/**
	 * Threads end after the request they are handling.
	 */
	public synchronized void shutdown()
	{
		fRunning = false;
		serviceQueueManager.shutdown();
	}

	public synchronized void reconfigure(ServiceConfig sc)
	{
		serviceQueueManager.reconfigure(sc);
		setThreadLimits(sc);
	}

	private void setThreadLimits(ServiceConfig sc)
	{
		// A maximum of zero or less still gives one thread.
		cThreadsMax = Math.max(1, sc.getMaxThreads());
		// Maps priority 1, 2, 3 to 4, 5, 6 (NORM_PRIORITY is 5), kept within 1 to 10.
		threadPriority = Math.max(Thread.MIN_PRIORITY,
			Math.min(Thread.MAX_PRIORITY, Thread.NORM_PRIORITY + sc.getPriority() - 2));
	}

	synchronized boolean isRunning()
	{
		return fRunning;
	}

	/**
	 * True when the queue manager has a queue of its own and it is full.
	 */
	boolean isQueueFull()
	{
		return (serviceQueueManager instanceof SingleServiceQueueManager)
			&& ((SingleServiceQueueManager) serviceQueueManager).isQueueFull();
	}

	/**
	 * Queues the request, waiting while the queue is full, and starts a
	 * thread when none is idle and fewer than the maximum run.
	 */
	void enqueue(ServiceRequest request)
	{
		service.requestQueued();
		// Outside this object's lock: it may wait on a full queue, and meanwhile the threads must
		// still reach keepThread and threadIdle.
		serviceQueueManager.enqueueServiceRequest(request);
		synchronized (this)
		{
			if (fRunning && cThreadsIdle == 0 && vThreads.size() < cThreadsMax)
			{
				ServiceThread thread = new ServiceThread(this);
				thread.setPriority(threadPriority);
				vThreads.addElement(thread);
				// Counted idle before it runs, so an enqueue right after does not start a second
				// thread.
				cThreadsIdle++;
				thread.start();
			}
		}
	}

	/**
	 * Tells a thread whether to go on; a thread is let go when the provider
	 * is shut down or runs more threads than its maximum.
	 */
	synchronized boolean keepThread(ServiceThread thread)
	{
		// With a lowered maximum, surplus threads leave one per check until the count equals the
		// maximum.
		if (fRunning && vThreads.size() <= cThreadsMax)
			return true;
		vThreads.removeElement(thread);
		// A thread is idle when asked, so it leaves the idle count too.
		cThreadsIdle--;
		return false;
	}

	synchronized void threadBusy()
	{
		cThreadsIdle--;
		service.requestStarted();
	}

	synchronized void threadIdle()
	{
		cThreadsIdle++;
		service.requestHandled();
	}
}
