package com.soltedex.connect.server.monitor;

import com.solritra.common.net.connection.SocketConnector;
import com.soltedex.connect.common.config.NodeConfig;
import com.soltedex.connect.common.config.ServiceConfig;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.NodeVM;
import com.soltedex.connect.server.connection.VMSocketAcceptor;
import com.soltedex.connect.server.service.CRMServices;
import com.soltedex.connect.server.service.MultipleServiceInstance;
import com.soltedex.connect.server.service.PublicService;
import com.soltedex.connect.server.service.Service;
import com.soltedex.connect.server.service.ServiceConnector;
import com.soltedex.connect.server.service.ServiceInstance;
import com.soltedex.connect.server.service.ServiceRequest;

/**
 * Single connection info for ServiceRequestor and ServiceProvider.
 * 
 *  See ServiceStatus for the difference between ServiceProviders
 *  and ServiceRequestors.
 */
public class ConnectionInfo extends ServiceRequest
		implements InfoUpdateHandler
{
	private ServiceStatus about = null;		
	private ServiceStatus to = null;		

	/**
	 * Create a ConnectionInfo object based on two ServiceStatus objects for
	 * the same service, one provider and one requestor, on different VMs.
	 * 
	 * <ul>
	 * <li> ConnectionInfo_#1 (about = ServiceRequestor, to = ServiceProvider)
	 * </li>
	 * <li> ConnectionInfo_#2 (about = ServiceProvider, to = ServiceRequestor)
	 * </li>
	 * </ul>
	 * 
	 * @param about
	 *            info about someone
	 * @param to
	 *            info that goes to someone else
	 */
	public ConnectionInfo(ServiceStatus about, ServiceStatus to)
	{
		super("ConnectionInfo");
		// Both statuses must be for the same service, one provider and one requestor, and on
		// different VMs or nodes.
		Debug.kcassert(about.getId() == to.getId());
		Debug.kcassert(about.isAProvider() != to.isAProvider());
		Debug.kcassert((about.getNodeId() != to.getNodeId())
				|| (about.getVmId() != to.getVmId()));
		this.about = about;
		this.to = to;
		
		setServiceRequestData("Connection Info");
	}

	public boolean sendInfo()
	{
		ServiceRequest newReq = this;
		// Addressed to the receiver's VM, and this object itself is what gets sent.
		newReq.setServiceInstance(to.getVmId());
		Service monCliSvc = CRMServices.lookupService("MonitorClient");
		return (monCliSvc.requestNoWait(newReq));
	}

	public ServiceStatus getConnectionInfoPublished()
	{ return about; }
	
	public ServiceStatus getConnectionInfoReceiver()
	{ return to; }

	public int getTargetVmId()
	{ return to.getVmId(); }
	
	/** return false when no callback or the same node */
	public final boolean requireCallback()
	{
		ServiceConfig.lookupService(to.getId());
		NodeConfig tomc = NodeConfig.lookupNode(to.getNodeId());
		NodeConfig frommc = NodeConfig.lookupNode(about.getNodeId());

		// A callback is needed only when the receiver is outside the firewall and the publisher is
		// not; in every other case normal connections are used.
		return tomc.isOutsideFirewall() && !frommc.isOutsideFirewall();
	}
	
	public ServiceInstance getNewInstance()
	{
		NodeConfig mc = NodeConfig.lookupNode(about.getNodeId());
		NodeVM.getInstance();
		// The port comes from the publisher's VM id and must be nonzero.
		int remoteVMPort = NodeVM.getPort(about.getVmId());
		Debug.kcassert(remoteVMPort != 0);
		ServiceConfig					sc = ServiceConfig.lookupService(about.getId());
		ServiceInstance newSi = new ServiceInstance(mc.getName(),
				about.getNodeId(), about.getVmId(), remoteVMPort, sc.getName(),
				sc.getMaxConnections());
		// The unique id is copied so a restarted remote instance can be told apart from the old
		// one.
		newSi.setUniqueId(about.getUniqueId());
		return newSi;
	}

	public String toString()
	{
		return "about="
				+ (about.isAProvider() ? "provider=" : "requestor=")
				+ about.toString() + " to=" + to.toString();
	}

	/*
	 * Used when the requestor is outside the firewall and the provider is
	 * behind it: setupCallbackConnection waits for a connection to come from
	 * outside the firewall instead of connecting out.
	 */

	public synchronized void handleCallbackChanges(ServiceConnector sconn,
			ServiceInstance oldSi, ServiceInstance newSi)
	{
		// for the remote vm (address), I am a server to it.
		// I need to accept connection from it.
		if (about.isAvailable())
		{
			if (oldSi == null)
			{
				Debug.MO.println("add **CALLBACK** to service requestor="
						+ about + " instance=" + newSi);
				setupCallbackConnection(sconn, newSi);
			} else
			{
				// A changed unique id means the remote instance was replaced; the port is expected
				// to stay the same.
				if (oldSi.getUniqueId() != newSi.getUniqueId())
				{
					// the same node, so should have the same port number, when
					// the ServiceRequestor is a Server in the node without
					// firewall
					Debug.kcassert(oldSi.getPort() == newSi.getPort());

					Debug
							.MO
							.println("changing *CALLBACK** instance in requestor from="
									+ oldSi + " to=" + newSi);
					removeConnection(sconn, oldSi);
					setupCallbackConnection(sconn, newSi);
				}
			}
		} else
		{
			Debug.MO.println("remove **CALLBACK** to service=" + about
					+ " instance=" + oldSi);
			// If the publisher goes down with no instance recorded, there is nothing to remove.
			if (oldSi != null)
			{
				removeConnection(sconn, oldSi);
			}
		}

	}

	public synchronized void handleNonCallbackChanges(ServiceConnector sconn,
			ServiceInstance oldSi, ServiceInstance newSi)
	{
		// for the remote vm (address), I am a client to it, I need
		// to build connection to the server (the remote vm = Address)
		if (about.isAvailable())
		{
			if (oldSi == null)
			{
				if (about instanceof CallbackServiceStatus)
					Debug.MO.println("add **CALLBACK** to service provider="
							+ about + " instance=" + newSi);
				else
					Debug.MO.println("add instance to service requestor ="
							+ about + " instance=" + newSi);

				setupNormalConnection(sconn, newSi);
			} else
			{
				// Here a port change, not a unique id change, is what triggers the reconnect.
				if (oldSi.getPort() != newSi.getPort())
				{
					if (about instanceof CallbackServiceStatus)
						Debug
								.MO
								.println("changing *CALLBACK** instance in provider from="
										+ oldSi + " to=" + newSi);
					else
						Debug.MO
								.println("changing requestor instance from="
										+ oldSi + " to=" + newSi);
					removeConnection(sconn, oldSi);
					setupNormalConnection(sconn, newSi);
				}
			}
		} else
		{
			Debug.MO.println("remove instance to service=" + about
					+ " instance=" + oldSi);
			// oldSi can be null here; unlike the callback branch, there is no null check.
			removeConnection(sconn, oldSi);
		}

	}

	public synchronized void handle()
	{
		// This update must run on the receiving VM.
		Debug.kcassert(to.getVmId() == NodeVM.getInstance().getVmId());
		Debug.kcassert(to.getId() == about.getId());
		Debug.kcassert(about.isAProvider() != to.isAProvider());
		ServiceConfig sc = ServiceConfig.lookupService(about.getId());
		NodeConfig.lookupNode(about.getNodeId());

		NodeConfig.getLocalNode();

		PublicService svc = (PublicService) CRMServices
				.lookupService(sc.getName());
		Debug.kcassert(svc != null, "Service lookup failed " + this + ", " + sc
				+ ", " + sc.getName());

		ServiceConnector sconn = svc.getServiceConnector();
		Debug.kcassert(sconn != null, "Null service connector " + this + ", "
				+ svc);

		ServiceInstance newSi = getNewInstance();
		ServiceInstance oldSi = null;
		// A multi-instance connector keeps one connector per remote instance, so the old instance
		// is looked up by the new one. A single connector has only one instance.
		if (sconn instanceof MultipleServiceInstance)
		{
			MultipleServiceInstance mi = (MultipleServiceInstance) sconn;
			ServiceConnector sic = mi.lookupServiceConnector(newSi);
			if (sic != null)
				oldSi = sic.getServiceInstance();
		} else
			oldSi = sconn.getServiceInstance();

		if (about.isAProvider())
		{
			// I am a ConnectionInfo from a virtuall Service Provider.
			// Now, I want to make sure that all connections from Requestors to a
			// specific Provider are destroyed when a Provider goes down.
			Debug.kcassert(to.isAProvider() == false);

			// Provider behind the firewall and requestor outside it: the local side waits for the
			// remote VM to connect in.
			if (requireCallback())
			{
				handleCallbackChanges(sconn, oldSi, newSi);
			} else
			{
				handleNonCallbackChanges(sconn, oldSi, newSi);
			}
		} else
		{
			Debug.kcassert(to.isAProvider() == true);

			// There can be two kind of ServiceRequestor here. First, the normal
			// kind and second, the ServiceRequestor requires a callback.

			if (about instanceof CallbackServiceStatus == false)
				return;

			Debug.kcassert(about instanceof CallbackServiceStatus);
			Debug.kcassert(((CallbackServiceStatus) about).needsCallback());
			Debug.kcassert(((CallbackServiceStatus) about).getCaller() != null);

			handleNonCallbackChanges(sconn, oldSi, newSi);
		}
	}

	public static void setupCallbackConnection(ServiceConnector sconn,
			ServiceInstance si)
	{
		// The acceptor waits for the remote VM to connect in rather than dialling out.
		si.setSocketBuilder(VMSocketAcceptor.getInstance());
		sconn.addServer(si);
	}

	public static void setupNormalConnection(ServiceConnector sconn,
			ServiceInstance si)
	{
		SocketConnector sb = new SocketConnector(si);
		Debug.kcassert(sb != null);
		si.setSocketBuilder(sb);
		sconn.addServer(si);
	}

	public static void removeConnection(ServiceConnector sconn,
			ServiceInstance si)
	{ sconn.removeServer(si); }

}
