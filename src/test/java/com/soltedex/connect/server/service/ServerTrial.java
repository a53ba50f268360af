package com.soltedex.connect.server.service;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.config.ComponentConfig;
import com.soltedex.connect.common.config.DeploymentConfig;
import com.soltedex.connect.common.config.NodeConfig;
import com.soltedex.connect.common.config.NodeVMConfig;
import com.soltedex.connect.common.config.VMComponentConfig;
import com.soltedex.connect.common.counter.CounterDefinitionConstants;
import com.soltedex.connect.common.dump.ComponentDump;
import com.soltedex.connect.common.lib.CRMProperties;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.lib.NodeVM;
import com.soltedex.connect.common.lib.Signature;
import com.soltedex.connect.common.messageengine.MessageEngineConfig;
import com.soltedex.connect.server.error.ErrorProducer;
import com.soltedex.connect.server.syslog.SyslogProducer;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.server.connection.VMSocketAcceptor;
import com.soltedex.connect.server.frameworkTest.SimpleConsumer;
import com.soltedex.connect.server.frameworkTest.SimpleProducer;
import com.soltedex.connect.server.lib.ServerConfig;
import com.soltedex.connect.server.lib.ServerRuntime;
import com.soltedex.connect.server.monitor.Monitor;
import com.soltedex.connect.server.monitor.MonitorClient;
import com.soltedex.connect.server.monitor.VMProgressMonitor;

import java.util.Properties;

/**
 * A server VM for the tests, started behind the licence check: it runs the
 * start-up steps that CRM.main runs after the check, in the working
 * directory it is given, and prints what its components handled.
 * <p>
 * "monitor": the monitor of a single node (as -Monitor -disableMultipleNode
 * -disableVMStartup), plus a producer and a consumer of frameworkTest that
 * pass cookies through the service COOKIE_SERVICE in this VM; it prints
 * "STATUS cookies=N heartbeats=M" every second.
 * "client": a client VM with the first VM id above 1 that the deployment
 * lists on this node (as -vmid N), started after the monitor has written the
 * deployment and configuration files: it prints "COMPONENTS" and the classes
 * of the components that the deployment lists for it, starts them through its
 * monitor client, and prints "CLIENT STARTED vmid=N".
 * "heartbeat": the same VM with only the monitor client's own services (its
 * connection acceptor, local services and heartbeats), none of the
 * deployment's components.
 */
public class ServerTrial
{
	/** A public service that no component of the trial uses otherwise. */
	static final String COOKIE_SERVICE = "ComposerLogs";

	public static void main(String[] args) throws Exception
	{
		// args[0] is required: "monitor", "client" or "heartbeat".
		boolean fMonitor = args[0].equals("monitor");
		System.setProperty("connect.standalone", "true");
		CRMRuntime.setInstance(new ServerRuntime());
		ServerConfig.fEnableMultipleNode = false;
		ServerConfig.fEnableVMStartup = false;

		if (fMonitor)
		{
			// Only the monitor reads the deployment from the database and writes the deployment
			// and configuration files; the other modes read those files, so they must start after
			// it.
			NodeVM.getInstance().setVmId(Monitor.monitorVmId);
			DeploymentConfig.initializeDeploymentFromDB(-1);
			DeploymentConfig.writeToFile(DeploymentConfig.getCurrent());
			Config.init();
			Config.writeToFile(Config.getInstance(), 0);
		}
		DeploymentConfig deploymentConfig = DeploymentConfig.getInstance();
		NodeVM.getInstance().setNodeName(localNodeName(deploymentConfig));
		// A client takes the first VM id above the monitor's, so two clients at once would take
		// the same id.
		int vmid = fMonitor ? Monitor.monitorVmId : firstClientVmId();
		NodeVM.getInstance().setVmId(vmid);

		MessageEngineConfig.getInstance().start();
		CounterDefinitionConstants.init();
		NodeVM.setBasePort(Integer.toString(deploymentConfig.getBasePortNumber()));
		NodeVM.getInstance().setSignature(new Signature(deploymentConfig.getSystemUserNameAndSignatureString()));
		NodeVM.getInstance().setNodeId((int) NodeConfig.getLocalNode().getNodeId());
		Config.start();
		ErrorProducer.start();
		SyslogProducer.startSelf();

		if (fMonitor)
		{
			CRMServices.startComponent(Monitor.getInstance());
			SimpleConsumer consumer = new SimpleConsumer();
			// Overrides are set before the component starts.
			override(consumer.getClazzPath(), consumer.getClazz(), new String[] {
				"inputService", COOKIE_SERVICE,
				"inputHandler", "frameworkTest.SimpleTestServiceHandler" });
			CRMServices.startComponent(consumer);
			SimpleProducer producer = new SimpleProducer();
			override(producer.getClazzPath(), producer.getClazz(), new String[] {
				"outputService", COOKIE_SERVICE,
				"outputRequestor", "service.MultipleInstanceRequestor",
				"inputGenerator", "frameworkTest.SimpleCookieGenerator",
				"generatorCookie", "frameworkTest.SimpleCookie",
				"generatorFrequency", "200" });
			CRMServices.startComponent(producer);
			// This loop never ends; the test ends the monitor's process.
			while (true)
			{
				// Both counts are running totals, so a wait for at least 1 is met by the first
				// cookie or heartbeat.
				System.out.println("STATUS cookies=" + objectsProcessed(consumer)
					+ " heartbeats=" + requestsHandled(CRMServices.lookupService("Monitor")));
				Thread.sleep(1000);
			}
		}
		// main returns after starting these; the test ends the process.
		if (args[0].equals("heartbeat"))
		{
			VMSocketAcceptor.getInstance().start();
			CRMServices.startLocalServices();
			VMProgressMonitor.getInstance();
			return;
		}
		StringBuffer components = new StringBuffer("COMPONENTS");
		VArray vmcs = NodeVMConfig.lookupNodeVM(NodeVM.getInstance().getNodeId(), vmid).getVMComponents();
		for (int i = 0; i < vmcs.size(); i++)
		{
			ComponentConfig cc = ((VMComponentConfig) vmcs.elementAt(i)).getComponentConfig();
			// These class names must match the "Starting component" lines that
			// ServiceFrameworkTest looks for.
			components.append(" com.soltedex.connect.server." + cc.getPackage() + "." + cc.getName());
		}
		// The list is printed before any component starts, so it is in the output even when a
		// start ends the VM.
		System.out.println(components);
		MonitorClient.getInstance().setVmId(vmid);
		CRMServices.startComponent(MonitorClient.getInstance());
		System.out.println("CLIENT STARTED vmid=" + vmid);
	}

	/**
	 * The name of the deployment's node for this machine: the host name, or
	 * the first node when the deployment names this machine otherwise.
	 */
	private static String localNodeName(DeploymentConfig deploymentConfig) throws Exception
	{
		String hostName = java.net.InetAddress.getLocalHost().getHostName();
		if (NodeConfig.lookupNode(hostName) != null)
			return hostName;
		// This throws when the deployment lists no nodes.
		return ((NodeConfig) deploymentConfig.getNodes().elementAt(0)).getName();
	}

	private static int firstClientVmId()
	{
		VArray vms = NodeConfig.getLocalNode().getVms();
		for (int i = 0; i < vms.size(); i++)
		{
			int vmid = (int) ((NodeVMConfig) vms.elementAt(i)).getVmId();
			// This is the first id above the monitor's in list order, not the smallest.
			if (vmid > Monitor.monitorVmId)
				return vmid;
		}
		throw new IllegalStateException("no client VM on " + NodeConfig.getLocalNode());
	}

	private static void override(String clazzPath, String clazz, String[] namesAndValues)
	{
		Properties props = new Properties();
		// Names and values alternate; an odd-length array throws on its last name.
		for (int i = 0; i < namesAndValues.length; i += 2)
			props.setProperty(namesAndValues[i], namesAndValues[i + 1]);
		// The key is the path of the class's properties file, e.g. "p/C.properties" for clazzPath
		// "p" and clazz "C".
		CRMProperties.setOverride(clazzPath + "/" + clazz + ".properties", props);
	}

	/**
	 * The count of objects processed that the component's dump row shows.
	 */
	private static int objectsProcessed(CRMComponent component)
	{
		ComponentDump dump = (ComponentDump) component.getDumpListItem();
		return dump.getObjectsTotal().getValue();
	}

	/**
	 * The count of requests handled that the service's dump row shows; the
	 * monitor leaves itself out of the components dump, so its heartbeats are
	 * counted on its service.
	 */
	private static int requestsHandled(Service service)
	{
		return service.getDumpListItem().getRequestsTotal().getValue();
	}
}
