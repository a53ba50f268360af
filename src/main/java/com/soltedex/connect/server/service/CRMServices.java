package com.soltedex.connect.server.service;

import com.solritra.common.dump.Dump;
import com.solritra.common.dump.DumpList;
import com.solritra.common.dump.DumpListItem;
import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.config.ServiceConfig;
import com.soltedex.connect.common.dump.ComponentDump;
import com.soltedex.connect.common.dump.ServiceDump;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.NodeVM;
import com.soltedex.connect.server.lib.ServerConfig;
import com.soltedex.connect.server.monitor.ConnectionInfo;
import com.soltedex.connect.server.monitor.ServiceStatus;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * The services and components of this VM.
 * <p>
 * A service is created once by name and then either provided here, where
 * its requests are queued for a handler, or requested, where its requests
 * go to the VMs that provide it. A public service that is requested is
 * connected to every VM that the deployment names as its provider (only on
 * this node when multiple nodes are disabled); a service provided in this VM
 * keeps its requests here.
 */
public final class CRMServices extends CRMObject
{
	/**
	 * By service name. Entries are added only in createService and never removed here.
	 */
	private static Hashtable services = new Hashtable();

	private CRMServices()
	{
	}

	/**
	 * Returns the service of that name, creating it on first use: public
	 * when its configuration says so.
	 */
	public static synchronized Service createService(String serviceName)
	{
		Service service = lookupService(serviceName);
		if (service == null)
		{
			ServiceConfig sc = Service.lookupServiceConfig(serviceName);
			// A service without a configuration, as when there is no current deployment, is
			// created as a plain Service.
			service = (sc != null && sc.isPublicService())
				? new PublicService(serviceName, (int) sc.getId())
				: new Service(serviceName);
			services.put(serviceName, service);
		}
		return service;
	}

	/**
	 * Returns null when no service of that name was created.
	 */
	public static Service lookupService(String serviceName)
	{
		return (Service) services.get(serviceName);
	}

	/**
	 * Provides the service here with the handler. A public service that was
	 * requested from other VMs until now is served here from now on.
	 */
	public static void startProviding(Service service, ServiceHandler handler)
	{
		if (service instanceof PublicService)
		{
			PublicService publicService = (PublicService) service;
			ServiceRequestor requestor = publicService.getServiceRequestor();
			// A service that was requested from other VMs stops doing so before the local provider
			// starts.
			if (requestor != null)
			{
				publicService.stop(requestor);
			}
			publicService.start(new PublicServiceProvider(handler));
		}
		else
		{
			service.start(new ServiceProvider(handler));
		}
	}

	public static void stopProviding(Service service)
	{
		// shutdown comes first because it reaches the threads through the provider, which cleanup
		// then drops.
		service.shutdown();
		service.cleanup();
	}

	/**
	 * Requests the public service from the VMs that provide it, in turn.
	 */
	public static void startRequesting(Service service)
	{
		startRequesting(service, new MultipleInstanceRequestor());
	}

	/**
	 * Requests the public service through the requestor, connected to every
	 * VM that provides it. A service provided in this VM stays local.
	 */
	public static void startRequesting(Service service, ServiceRequestor requestor)
	{
		// Only a public service can be requested; any other service fails this cast.
		PublicService publicService = (PublicService) service;
		// A provider here takes precedence: the service gets no requestor and no connections.
		if (publicService.getServiceProvider() != null)
		{
			Debug.SV.println(service + " is provided in this VM; its requests stay here");
			return;
		}
		publicService.start(requestor);
		requestor.start();
		// Without multiple VMs no providing VM is connected, and the requestor starts alone.
		if (ServerConfig.fEnableMultipleVM)
		{
			connectProviders(publicService);
		}
	}

	public static void stopRequesting(Service service)
	{
		service.shutdown();
		service.cleanup();
	}

	/**
	 * Hands each providing VM of the deployment to the service's connector.
	 */
	private static void connectProviders(PublicService service)
	{
		ServiceConfig sc = service.getServiceConfig();
		ServiceStatus requestor = new ServiceStatus((int) sc.getId(),
			NodeVM.getInstance().getNodeId(), NodeVM.getInstance().getVmId(), true, false);
		for (Iterator iter = requestor.getPeers().iterator(); iter.hasNext();)
		{
			ServiceStatus provider = (ServiceStatus) iter.next();
			// Providers on other nodes are connected only when multiple nodes are enabled.
			if (ServerConfig.fEnableMultipleNode || provider.isLocalToThisNode())
			{
				new ConnectionInfo(provider, requestor).handle();
			}
		}
	}

	/**
	 * Starts the component, which then takes up its services.
	 */
	public static void startComponent(CRMComponent component)
	{
		Debug.SV.println("starting component " + component.getComponentName());
		// If startupComponent throws, the status stays "Starting".
		component.updateStatus("Starting");
		component.startupComponent();
		component.updateStatus("Running");
	}

	/**
	 * Provides the services that every VM has for itself; a second call
	 * changes nothing.
	 */
	public static synchronized void startLocalServices()
	{
		Service localWork = createService("LocalWork");
		if (localWork.getServiceProvider() == null)
		{
			startProviding(localWork, LocalWorkServiceHandler.getInstance());
		}
	}

	public static Dump getServiceListDump()
	{
		VArray dumps = new VArray();
		for (Enumeration e = services.elements(); e.hasMoreElements();)
		{
			dumps.addElement(((Service) e.nextElement()).getDumpListItem());
		}
		return new DumpList(ServiceDump.dumpTableHeaders, dumps);
	}

	/**
	 * The monitor leaves itself out of the list.
	 */
	public static Dump getComponentListDump()
	{
		VArray dumps = new VArray();
		VArray components = CRMComponent.getComponentList();
		for (int i = 0; i < components.size(); i++)
		{
			DumpListItem dump = ((CRMComponent) components.elementAt(i)).getDumpListItem();
			// A component without a dump row, such as the monitor, is left out.
			if (dump != null)
			{
				dumps.addElement(dump);
			}
		}
		return new DumpList(ComponentDump.dumpTableHeaders, dumps);
	}
}
