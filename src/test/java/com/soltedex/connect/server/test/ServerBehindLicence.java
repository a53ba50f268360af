package com.soltedex.connect.server.test;

import com.soltedex.connect.common.config.DeploymentConfig;
import com.soltedex.connect.common.config.NodeConfig;
import com.soltedex.connect.common.counter.CounterDefinitionConstants;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.lib.NodeVM;
import com.soltedex.connect.common.lib.Signature;
import com.soltedex.connect.common.messageengine.MessageEngineConfig;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.server.error.ErrorProducer;
import com.soltedex.connect.server.lib.ServerRuntime;
import com.soltedex.connect.server.syslog.SyslogProducer;

import java.net.InetAddress;

/**
 * The start-up steps that CRM.main runs after the licence check, run once in the tests' own VM,
 * so that server components can be started there as the monitor starts them: the server
 * runtime, the active deployment of the database, this machine's node (the deployment's first
 * node when none is named after this host) as the monitor's VM, the message engine, the counter
 * definitions, the system parameters, and the error and counter producers, so that escalated
 * errors are queued for the System Manager's ERROR_HISTORY. The deployment and the system
 * parameters are read from the database, as the monitor reads them before it writes them to the
 * files of its working folder.
 */
public class ServerBehindLicence
{
	public static synchronized void start() throws Exception
	{
		// A current deployment means start has already run in this VM, so later calls return
		// without repeating the steps. The method is synchronized so two first callers cannot both
		// run them.
		if (DeploymentConfig.getCurrent() != null)
			return;
		System.setProperty("connect.standalone", "true");
		CRMRuntime.setInstance(new ServerRuntime());
		DeploymentConfig.initializeDeploymentFromDB(-1);
		DeploymentConfig deployment = DeploymentConfig.getCurrent();
		Config.init();
		String hostName = InetAddress.getLocalHost().getHostName();
		// When no node is named after this host, the deployment's first node is used instead. The
		// deployment therefore needs at least one node.
		if (NodeConfig.lookupNode(hostName) == null)
			hostName = ((NodeConfig) deployment.getNodes().elementAt(0)).getName();
		NodeVM.getInstance().setNodeName(hostName);
		// This VM takes the monitor VM's place as VM 1 of the chosen node.
		NodeVM.getInstance().setVmId(1);
		MessageEngineConfig.getInstance().start();
		CounterDefinitionConstants.init();
		NodeVM.setBasePort(Integer.toString(deployment.getBasePortNumber()));
		NodeVM.getInstance().setSignature(new Signature(deployment.getSystemUserNameAndSignatureString()));
		NodeVM.getInstance().setNodeId((int) NodeConfig.getLocalNode().getNodeId());
		// The error and counter producers start last, after the node's name, id, port and
		// signature are set.
		ErrorProducer.start();
		SyslogProducer.startSelf();
	}
}
