package com.soltedex.connect.server.test;

import com.solritra.common.CommonModule;
import com.soltedex.connect.common.config.DeploymentConfig;
import com.soltedex.connect.common.config.NodeConfig;
import com.soltedex.connect.common.lib.NodeVM;
import com.soltedex.connect.common.lib.Signature;
import com.soltedex.connect.common.messageengine.DumpInfoProviderImpl;
import com.soltedex.connect.common.sysparam.Config;

import java.net.InetAddress;

/**
 * The start-up steps that CRM.main runs after the licence check, run once in the tests' own VM,
 * so that server components can be started there as the monitor starts them: the active
 * deployment of the database, this machine's node (the deployment's first node when none is
 * named after this host) as the monitor's VM, the system parameters, and the node and VM that
 * this VM's dumps are marked with. The runtime stays the plain one, which does not end the VM on
 * a critical error.
 */
public class ServerBehindLicence
{
	public static synchronized void start() throws Exception
	{
		if (DeploymentConfig.getCurrent() != null)
			return;
		System.setProperty("connect.standalone", "true");
		DeploymentConfig.initializeDeploymentFromDB(-1);
		DeploymentConfig deployment = DeploymentConfig.getCurrent();
		String hostName = InetAddress.getLocalHost().getHostName();
		if (NodeConfig.lookupNode(hostName) == null)
			hostName = ((NodeConfig) deployment.getNodes().elementAt(0)).getName();
		NodeVM.getInstance().setNodeName(hostName);
		NodeVM.getInstance().setVmId(1);
		NodeVM.setBasePort(Integer.toString(deployment.getBasePortNumber()));
		NodeVM.getInstance().setSignature(new Signature(deployment.getSystemUserNameAndSignatureString()));
		NodeVM.getInstance().setNodeId((int) NodeConfig.getLocalNode().getNodeId());
		Config.init();
		// as MessageEngineConfig's start does, without its logging to files of the working folder
		CommonModule.getInstance().setDumpInfoProvider(new DumpInfoProviderImpl());
	}
}
