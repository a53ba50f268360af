package com.soltedex.connect.server.service;

import com.solritra.common.logging.Errors;
import com.soltedex.connect.server.lib.CRMThread;

/**
 * One of a provider's threads: takes requests from the provider's queue
 * manager and hands each to the handler that the manager names, for as long
 * as the provider keeps the thread.
 */
public class ServiceThread extends CRMThread
{
	private ServiceProvider provider;
	private ServiceThreadRequest str = new ServiceThreadRequest();

	public ServiceThread(ServiceProvider provider)
	{
		super(provider.getService().toString());
		this.provider = provider;
	}

	/**
	 * Only valid on a service thread, e.g. inside a ServiceHandler.
	 */
	public static ServiceThread currentServiceThread()
	{
		// On any other thread the cast fails with ClassCastException.
		return (ServiceThread) Thread.currentThread();
	}

	public void execute()
	{
		ServiceQueueManager sqm = provider.getServiceQueueManager();
		updateCurrentService(provider.getService());
		while (provider.keepThread(this))
		{
			updateStatus("Idle");
			// With nothing dequeued the loop goes back to keepThread, which lets the thread go
			// after a shutdown.
			if (!sqm.tryDequeueServiceRequest(str))
				continue;
			str.service.requestDequeued();
			updateStatus("Busy");
			updateTargetObject(str.serviceRequest);
			provider.threadBusy();
			try
			{
				str.serviceHandler.handle(str.serviceRequest);
			}
			catch (RuntimeException ex)
			{
				// A failed request is reported; the thread goes on with the next one.
				Errors.escalateCritical(ex, "Service " + str.service + " failed on " + str.serviceRequest);
			}
			finally
			{
				// In finally, so the idle count and the service's counts stay balanced when the
				// handler throws.
				provider.threadIdle();
				str.clear();
				clearTargetObject();
			}
		}
	}
}
