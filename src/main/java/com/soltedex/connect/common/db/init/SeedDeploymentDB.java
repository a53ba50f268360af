/*
 * Builds a starting deployment from a properties file: main reads database.connect, baseport and
 * userpass, points Database at the connection, then runs execute. execute saves a deployment named
 * Dev with the base port and an optional system user, adds the local machine as its one node,
 * deploys components, scales down large service limits, and marks the deployment active.
 * Database.setInstance must run before execute, because execute first reads the server user from
 * the user table and sets it as the runtime user.
 */
package com.soltedex.connect.common.db.init;

import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.bl.deploy.DeployEnv;
import com.soltedex.connect.common.bl.deploy.DeployList;
import com.soltedex.connect.common.bl.deploy.Deployment;
import com.soltedex.connect.common.bl.deploy.Machine;
import com.soltedex.connect.common.bl.deploy.MachineList;
import com.soltedex.connect.common.bl.deploy.Service;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.UserTable;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.Password;
import com.soltedex.connect.common.sysparam.sys.RemoteStatus;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

/**
 * <b>Internal Use Only</b>. Database initialization tool.
 * Creates a seed deployment with the local machine as its only node
 * and makes it the active deployment.
 */
public class SeedDeploymentDB {

	public static final String  PR_CRM_ADMIN = "Kana Connect Admin" ;
	/**
	 * Fallback node name used when the local host name cannot be resolved.
	 */
	public static final String  LOCAL_HOST ="localhost";
	/**
	 * Base port for the deployment, taken from the baseport property.
	 */
	private int baseport;
	private String user;
	/**
	 * Held in encrypted form by parseUserpass; user and pass both stay null when no userpass was
	 * given.
	 */
	private String pass;
  	
	//////////////////////////////////////
	//               Main               //
	//////////////////////////////////////

	public SeedDeploymentDB ( String userpass, int baseport ) { 
		parseUserpass( userpass );
		this.baseport = baseport;
	}

	public static void main(String[] args) {

		Properties props = new Properties();
		FileInputStream fis = null;
		
		try {
			// With no argument, the tool prints its usage and exits with status 1 before args[0]
			// is read.
			if (args.length < 1) {
				System.err.println("Usage: properties-file");
				System.exit(1);
			}

			fis = new FileInputStream(args[0]);
			props.load(fis);
		} catch (Exception x) {
			// Any failure to open or load the file is reported and ends the run before the
			// database is touched.
			Errors.println("Error loading properties file " + args[0] + " " + x.getMessage());
			return;
		} finally {
			// Closing in finally covers both the loaded and the failed case.
			if (fis != null)
				try {
					fis.close();
				} catch (IOException iox) {
					iox.printStackTrace(System.err);
				}
		}

		// Missing properties come back null; a missing baseport makes Integer.parseInt throw, and
		// the catch below prints it.
		String prop_dbconnect = props.getProperty("database.connect");
		String prop_baseport  = props.getProperty("baseport");
		String prop_userpass  = props.getProperty("userpass");

		try {
			Database.setInstance( prop_dbconnect );
			SeedDeploymentDB idb = new SeedDeploymentDB( prop_userpass, Integer.parseInt( prop_baseport ) );
			idb.execute();
		} catch (Throwable ex) {
			Errors.println( ex );
		}
	}

	/**
	 * Creates, deploys and activates the seed deployment.
	 */

	public void execute() { 
		// Turns on verbose QA debug output for the run.
		Debug.QA.verbose = true;
		// the deployment's rows are made by the server user, as the server's threads do
		CRMRuntime.getInstance().setUser(UserTable.getInstance().getRowByLogin("server"));
		Deployment seedDeploy = new Deployment();
		String deploymentName = "Dev";
		// The deployment is saved under the fixed name Dev with the given base port before the
		// node is built on it.
		seedDeploy.setName ( deploymentName );
		seedDeploy.setBasePort( baseport );
		DeployEnv deployEnv = new DeployEnv( seedDeploy );
		// user is null only when userpass was absent; pass is decrypted here because parseUserpass
		// stored it encrypted.
		if (user != null)
			deployEnv.setSysUser(user,Password.decrypt(pass));
		seedDeploy.update();

		MachineList machinelist = seedDeploy.getMachines();
		Machine localNode = new Machine(seedDeploy);
		try {
			// On UnknownHostException the node is named localhost instead.
			localNode.setName (InetAddress.getLocalHost().getHostName());
		} catch (UnknownHostException e) {
			localNode.setName (LOCAL_HOST);
		}
		// Fixed node settings: two CPUs at speed 600, inside, with automatic component selection
		// off.
		localNode.setOsType (1);
		localNode.setInside(true);
		localNode.setAutoComponentSelection(false);
		localNode.setCPUSpeed (600);
		localNode.setNumberOfCPU(2);
		
		// Seven component flags and one vc flag, all true, passed to the node location's options.
		boolean[] components ={ true, true, true, true, true, true, true };
		boolean[] vc ={ true };
		localNode.getMachineLocation().setOptions(components, vc);
		localNode.setNeedToSaveValues (true);
		localNode.update();
		
		// The node joins the machine list before deployComponents runs on the deployment.
		machinelist.addObjectToList(localNode);
		seedDeploy.deployComponents();
		seedDeploy.getComponents();

		seedDeploy.getServices().loadServices();
		Service service = null;
		// Worked example: 50 threads become 5 and a queue of 500 becomes 50; 25 threads and a
		// queue of 100 stay as they are, and integer division turns 39 threads into 3.
		for (int i=0; i<seedDeploy.getServices().size(); i++) {
			service = (Service) seedDeploy.getServices().elementAt(i);
			int threads=service.getMaxThreads();
			int queuesize=service.getQueueLength();
			// scale large thread counts and queue lengths down to a tenth
			if (threads > 25) {		
				threads = threads/10;
				service.setMaxThreads (threads);
			}

			if (queuesize > 100)  {
				queuesize = queuesize / 10;
				service.setQueueLength (queuesize);
			}
			// Each service is saved, whether or not it changed.
			service.update();
		}
		// Activation comes after every service is saved, and the final update saves the deployment
		// once more.
		DeployList.getInstance().setActiveDeployment(seedDeploy);
		RemoteStatus.getInstance().setBoolean(true);
		seedDeploy.update();
	}

	/** Parse given "username/password" string; without one, the deployment gets no system user. */
	private void parseUserpass(String userpass) {

		// A null userpass leaves user and pass unset; an empty string or one without a slash after
		// at least one character gets the default account and password, the latter with a warning;
		// 'bob/secret' gives bob and secret, and 'bob/' gives bob with an empty password.
		if ( userpass != null ){
			if (userpass.length() == 0) { 
				user = "administrator";
				pass = "CHANGE_ME";
			} else {
				int slash = userpass.indexOf( '/' );
				if ( slash > 0 ) {
					user = userpass.substring( 0, slash );
					if (slash == userpass.length() - 1)
						pass = "";
					else
						pass = userpass.substring( slash + 1 );
				} else { 
					user = "administrator";
					pass = "CHANGE_ME";
					Debug.CE.println( "Deploy: invalid SysUser in crm env." );
				}
			}
			// Runs for every non-null userpass, defaults and empty passwords included, so execute
			// can decrypt it.
			pass = Password.encrypt( pass );
		}
	}
}
