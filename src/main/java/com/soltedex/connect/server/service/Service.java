package com.soltedex.connect.server.service;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.config.DeploymentConfig;
import com.soltedex.connect.common.config.ServiceConfig;
import com.soltedex.connect.common.dump.ServiceDump;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.SimpleCounter;

/**
 * A named service of this VM. Requests given to it are queued for the
 * provider that start set, which takes them on with its service threads.
 * Services are created and looked up by name through CRMServices; the name
 * selects the service's configuration (threads, queue length, priority).
 */
public class Service extends CRMObject
{
	private String serviceName;
	/**
	 * Methods read the provider into a local first, so a cleanup running at the same time cannot
	 * null it between the check and the use.
	 */
	private ServiceProvider provider = null;

	private SimpleCounter countThreadsCur = new SimpleCounter();
	private SimpleCounter countRequestsCur = new SimpleCounter();
	private SimpleCounter countRequestsTotal = new SimpleCounter();
	private SimpleCounter countConnections = new SimpleCounter();

	public Service(String serviceName)
	{
		this.serviceName = serviceName;
	}

	public String toString()
	{
		return serviceName;
	}

	public ServiceProvider getServiceProvider()
	{
		return provider;
	}

	public String getRunStatus()
	{
		return (provider != null) ? "Providing" : "Not provided";
	}

	/**
	 * Provides the service in this VM with the given provider, started with
	 * the service's configuration.
	 */
	void start(ServiceProvider provider)
	{
		// One provider at a time: start again only after cleanup.
		Debug.kcassert(this.provider == null, "service " + serviceName + " already provided");
		ServiceConfig config = getServiceConfig();
		Debug.kcassert(config != null, "no configuration for service " + serviceName);
		// The provider learns its service before it is stored and started, so its threads always
		// see the service.
		provider.setService(this);
		this.provider = provider;
		provider.start(config);
	}

	/**
	 * Stops the provider's threads; cleanup then drops the provider.
	 */
	public void shutdown()
	{
		ServiceProvider p = provider;
		if (p != null)
		{
			p.shutdown();
		}
	}

	public void cleanup()
	{
		provider = null;
	}

	public void reconfigure(ServiceConfig sc)
	{
		ServiceProvider p = provider;
		if (p != null)
		{
			p.reconfigure(sc);
		}
	}

	/**
	 * Queues the request for the provider, waiting while its queue is full.
	 * Returns false when the service is not provided here.
	 */
	public boolean request(ServiceRequest request)
	{
		if (enqueueRequest(request))
			return true;
		Debug.SV.println("service " + serviceName + " is not provided here; dropped " + request);
		return false;
	}

	/**
	 * As request, but returns false at once when the queue is full.
	 */
	public boolean requestNoWait(ServiceRequest request)
	{
		ServiceProvider p = provider;
		// A full queue refuses at once, where enqueueRequest would wait.
		if (p == null || p.isQueueFull())
			return false;
		return enqueueRequest(request);
	}

	/**
	 * Puts the request into the queue of the provider in this VM, waiting
	 * while it is full; a request read from a connection enters here.
	 * Returns false when the service is not provided here.
	 */
	public boolean enqueueRequest(ServiceRequest request)
	{
		ServiceProvider p = provider;
		// A provider that was shut down but not yet cleaned up is not running, so the request is
		// refused.
		if (p == null || !p.isRunning())
			return false;
		p.enqueue(request);
		return true;
	}

	public void incrementConnectionCount()
	{
		countConnections.increment();
	}

	public void decrementConnectionCount()
	{
		countConnections.add(-1);
	}

	void requestQueued()
	{
		countRequestsCur.increment();
	}

	void requestDequeued()
	{
		countRequestsCur.add(-1);
	}

	void requestStarted()
	{
		countThreadsCur.increment();
	}

	/**
	 * The request is counted as handled only after its thread count is released.
	 */
	void requestHandled()
	{
		countThreadsCur.add(-1);
		countRequestsTotal.increment();
	}

	/**
	 * The configuration of the current deployment under the service's name,
	 * or null when there is none.
	 */
	ServiceConfig getServiceConfig()
	{
		return lookupServiceConfig(serviceName);
	}

	static ServiceConfig lookupServiceConfig(String serviceName)
	{
		// With no current deployment there is no configuration to look up.
		if (DeploymentConfig.getCurrent() == null)
			return null;
		return ServiceConfig.lookupService(serviceName);
	}

	/**
	 * Row of the services dump; only a provided service has request counts.
	 */
	ServiceDump getDumpListItem()
	{
		ServiceDump dump = new ServiceDump();
		dump.setServiceName(serviceName);
		dump.setRunStatus(getRunStatus());
		dump.setIsPublic(this instanceof PublicService);
		dump.setConnections(countConnections);
		// A service that is not provided shows only its connection count.
		if (provider != null)
		{
			dump.setThreads(countThreadsCur);
			dump.setRequestsCur(countRequestsCur);
			dump.setRequestsTotal(countRequestsTotal);
		}
		return dump;
	}
}
