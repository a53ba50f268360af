package com.soltedex.connect.server.service;

import static org.junit.Assert.assertTrue;

import com.solritra.common.net.connection.SocketConnection;
import com.soltedex.connect.common.config.DeploymentConfig;
import com.soltedex.connect.common.config.NodeConfig;
import com.soltedex.connect.common.db.NodeRow;
import com.soltedex.connect.common.db.NodeTable;
import com.soltedex.connect.common.lib.NodeVM;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The monitor, started behind the licence check on the seeded database,
 * passes service requests between components: in its own VM, and from a
 * client VM over loopback. Needs the MariaDB of src/main/resources/database.properties.
 */
public class ServiceFrameworkTest
{
	private static File workDir;
	private static TrialProcess monitor;

	@BeforeClass
	public static void startMonitor() throws Exception
	{
		workDir = Files.createTempDirectory("crm-monitor").toFile();
		monitor = new TrialProcess(workDir, ServerTrial.class.getName(), "monitor");
	}

	@AfterClass
	public static void stop() throws Exception
	{
		monitor.destroy();
	}

	@Test
	public void requestHandledBySecondComponentInVM() throws Exception
	{
		int cookies = monitor.awaitCount(Pattern.compile("STATUS cookies=(\\d+)"), 1, 120);
		assertTrue(monitor.output(), cookies >= 1);
	}

	/**
	 * The client VM's heartbeats reach the monitor's service over loopback.
	 */
	@Test
	public void requestHandledAcrossVMs() throws Exception
	{
		TrialProcess client = startClient("heartbeat");
		int heartbeats = monitor.awaitCount(Pattern.compile("heartbeats=(\\d+)"), 1, 120);
		client.destroy();
		assertTrue(monitor.output() + "\n--- client:\n" + client.output(), heartbeats >= 1);
	}

	/**
	 * The client VM's monitor client starts the components that the
	 * deployment lists for it; one that cannot start is reported as a
	 * component start failure (error 3020), which ends the VM.
	 */
	@Test
	public void componentsOfDeploymentStartedOrReported() throws Exception
	{
		TrialProcess client = startClient("client");
		client.awaitCount(Pattern.compile("(?:CLIENT STARTED vmid=|\\((?=3020\\)))(\\d+)"), 0, 120);
		client.destroy();
		String output = client.output();
		Matcher components = Pattern.compile("COMPONENTS(.*)").matcher(output);
		assertTrue(output, components.find());
		for (String className : components.group(1).trim().split(" "))
		{
			if (className.length() == 0)
				continue;
			assertTrue(output, output.contains("Starting component \"" + className + "\""));
			if (output.contains("(3020): " + className))
				return;
		}
		assertTrue(output, output.contains("CLIENT STARTED"));
	}

	/**
	 * A VM on the other side of the firewall connects to a service of this VM: reads on its
	 * connection time out, as the sending end gives such a connection up when it is idle.
	 */
	@Test
	public void connectionFromAcrossFirewallTimesOut() throws Exception
	{
		System.setProperty("connect.standalone", "true");
		DeploymentConfig.initializeDeploymentFromDB(-1);
		NodeVM.getInstance().setNodeName(((NodeConfig) DeploymentConfig.getCurrent().getNodes().elementAt(0)).getName());
		// the peer connects over loopback, whose name is that of a node on the other side
		NodeRow peerNode = (NodeRow) NodeTable.getInstance().createRow();
		peerNode.setName("localhost");
		peerNode.setInsideFirewall(!NodeConfig.getLocalNode().isInsideFirewall());
		DeploymentConfig.getCurrent().getNodes().addElement(NodeConfig.createNode(peerNode));
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Socket peer = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
		SocketConnection sconn = new SocketConnection(server.accept());
		new ServiceReceiver(new Service(ServerTrial.COOKIE_SERVICE)).addConnection(sconn, false);
		int timeout = sconn.getSocket().getSoTimeout();
		peer.close();
		server.close();
		assertTrue("read timeout " + timeout, timeout > 0);
	}

	/**
	 * A client VM, once the monitor has written the deployment and
	 * configuration files; one at a time, since it takes its VM's port.
	 */
	private static synchronized TrialProcess startClient(String mode) throws Exception
	{
		assertTrue(monitor.output(), monitor.awaitCount(Pattern.compile("STATUS cookies=(\\d+)"), 0, 120) >= 0);
		return new TrialProcess(workDir, ServerTrial.class.getName(), mode);
	}
}
