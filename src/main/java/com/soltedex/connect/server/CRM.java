/*
 * Server entry point. It verifies the license with init0, which stores the certificate in the
 * shared appLicense field, then parses command-line options. A single-node monitor start also
 * writes the deployment and configuration files and deletes numbered config files. Both monitor
 * and client then set the node name, start the message engine, counters, NodeVM identity, Config,
 * and the error and syslog producers. Finally main starts either the Monitor or the MonitorClient
 * component, depending on the options. writeLicenseInfoToLog reads appLicense, so it depends on
 * init0 having run first.
 */
package com.soltedex.connect.server;

import com.solritra.common.lib.CertReader;
import com.solritra.common.lib.Util;
import com.solritra.common.logging.Errors;
import com.solritra.common.logging.Log;
import com.soltedex.connect.common.certificate.SignedCertificate;
import com.soltedex.connect.common.config.DeploymentConfig;
import com.soltedex.connect.common.config.NodeConfig;
import com.soltedex.connect.common.counter.CounterDefinitionConstants;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.NodeVM;
import com.soltedex.connect.common.lib.Signature;
import com.soltedex.connect.common.messageengine.MessageEngineConfig;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.server.lib.ServerConfig;
import com.soltedex.connect.server.lib.ServerRuntime;
import com.soltedex.connect.server.monitor.Monitor;
import com.soltedex.connect.server.monitor.MonitorClient;
import com.soltedex.connect.server.error.ErrorProducer;
import com.soltedex.connect.server.syslog.SyslogProducer;
import com.soltedex.connect.server.service.CRMServices;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Properties;

public class CRM
{
	/**
	 * Prints the header on standard output and then each argument in quotes, one per line, through
	 * Errors.
	 */
	static void printArgs(String[] rgszArgs) {
		System.out.println("Args:");
		for (int isz = 0; isz < rgszArgs.length; isz++) {
			Errors.println("    \"" + rgszArgs[isz] + "\"");
		}
	}

    /**
     * Set by init0 once the license properties have been turned into a certificate; it stays null
     * if reading or parsing fails, and it is later read by main's assertions and by
     * writeLicenseInfoToLog.
     */
    public static SignedCertificate appLicense=null;

    // must run at the very beginning
    public static String init0(){

        // Returns null when every check passes. Otherwise it returns the message of the first
        // check that failed, in this order: unverifiable key, bad certificate, expired, no Connect
        // entitlement, wrong product version.
        String fail = null;
        SignedCertificate cert = null;
        try {
            Properties licenseProps = com.solritra.common.lib.CertReader.verifyLicense();
            if (licenseProps == null){
                fail =  "Unable to verify License Key";
                       return fail;
            }
             cert = new SignedCertificate(licenseProps);
            // Stored before the expiry, entitlement and version checks, so appLicense can be
            // non-null even when init0 returns a failure message.
            appLicense=cert;
        }
        catch(Exception x){
            // Any exception from verifying the key or building the certificate becomes a failure
            // message that carries the exception's text.
            fail =  "Invalid License Key: " + x.getMessage();
            return fail;
        }
        // check not expired?
         if (cert.isExpired()){
             fail = "License Key Expired On: "  + cert.getExpirationDate();
              return fail;
         }
        // check it is connect license
          if (!cert.hasConnectLicense()) {
             fail = "License Key Not Entitled to Connect";
             return fail;
         }

         // verify the right version
          String prodver = cert.getProductVersion();
          // equals is called on the literal, so a null product version fails this check instead of
          // throwing.
          if (!"10r42".equals(prodver)) {
             fail = "Invalid Version in License Key";
              return fail;
          }
          return null;
    }
    /**
     * starting the center engine.
     */
    public static void main(String[] args)
    {
        System.setProperty("connect.standalone","true");
        // Installed before init0, so the exit call on a failed license goes through ServerRuntime.
        CRMRuntime.setInstance(new ServerRuntime());

        String lk = init0();

        if (lk != null){
            CRMRuntime.getInstance().exit(lk);
        }

        // These hold whenever init0 returned null; they re-check the stored certificate.
        Debug.kcassert(appLicense!=null,"Invalid License Key");
        Debug.kcassert(appLicense.hasConnectLicense(),"License Key Not Entitled to Connect");
        Debug.kcassert(!appLicense.isExpired(),"License Key Expired");
        int iszArgs = 0;
        boolean startMonitor = false;
        boolean startMonitorClient = false;
        boolean fDisableConsoleOutput = false;
        // -1 means -depid was not given; the single-node monitor block below picks its database
        // lookup from this.
        long deploymentId = -1;
        // Stays 0 unless -vmid sets it; the monitor client path asserts that it is above 1.
        int vmid = 0;
        String component = null;

        // Options are read in turn; -vmid and -depid also consume the next argument. For example,
        // "-vmid 3 -disableConsoleOutput" gives vmid 3, selects the client path and disables
        // console output. An unknown option is passed by name to the runtime's exit.
        while (iszArgs < args.length)
        {
            String szOption = args[iszArgs++];
            if (szOption.equals("-Monitor"))
            {
                startMonitor = true;
                NodeVM.getInstance().setVmId(1); // the monitor always runs as VM 1
            }
            else if (szOption.equals("-vmid"))
            {
                // Selects the monitor client path, unless -Monitor is also given, because the
                // monitor branch below is tested first.
                startMonitorClient = true;
                boolean fExtraArg = (iszArgs < args.length);

                if (!fExtraArg)
                {
                    Errors.println("-vmid option requires id of this VM");
                    return;
                }
                // A non-numeric value throws NumberFormatException out of main.
                vmid = Integer.parseInt(args[iszArgs]);
                NodeVM.getInstance().setVmId(vmid);

                iszArgs++;
            }
            else if (szOption.equals("-depid"))
            {
                // Also selects the client path, so a client can be started with -depid alone, and
                // vmid then keeps its value of 0.
                startMonitorClient = true;
                boolean fExtraArg = (iszArgs < args.length);

                if (!fExtraArg)
                {
                    Errors.println("-depid option requires default deployment id");
                    return;
                }
                deploymentId = Long.parseLong(args[iszArgs]);

                iszArgs++;
            }
            else if (szOption.equals("-disableMultipleNode"))
            {
                Log.println("starting single node");
                // Static switch read later in main: it gates the file-writing block and the
                // monitor's multi-node log line.
                ServerConfig.fEnableMultipleNode = false;
            }
            else if (szOption.equals("-disableConsoleOutput"))
            {
                fDisableConsoleOutput = true;
            }
            else if (szOption.equals("-disableVMStartup"))
            {
                // Static flag in ServerConfig; it is not read in this method.
                ServerConfig.fEnableVMStartup = false;
            }
            else
                CRMRuntime.getInstance().exit("Unknown option="+szOption);
        }


        // Only a monitor started in single-node mode writes the files; with multiple nodes
        // enabled, this block is skipped and the existing configuration is loaded below.
        if (!ServerConfig.fEnableMultipleNode) {

            if (startMonitor) {// must be startup, writes node config to file
              try{
                // A negative deploymentId means -depid was not given, so the active deployment is
                // looked up among all deployments (no deployment file exists before the first start).
                if (deploymentId<0)
                    DeploymentConfig.initializeDeploymentFromDB(-1);
                else
                    DeploymentConfig.initializeDeploymentFromDB(deploymentId);
                DeploymentConfig deploymentConfig=DeploymentConfig.getCurrent();
                // Written first; only after this are the old numbered config files deleted and
                // Config initialised and written.
                DeploymentConfig.writeToFile(deploymentConfig);

                //also delete old config files
                File configDir = new File(".");
                // Matches names of the form config<number>.dat. For config12.dat, substring(6,
                // length-4) gives "12", which parses. config.dat gives an empty string and
                // configx.dat gives "x", and both fail to parse. A sign is accepted, so
                // config-5.dat also matches.
                File[] configs = configDir.listFiles(new java.io.FilenameFilter()
                                                 {
                                                     public boolean accept(File dir, String name)
                                                     {
                                                         if (name.startsWith("config") && name.endsWith(".dat"))
                                                         {
                                                             try
                                                             {
                                                                 Long.parseLong(name.substring(6, name.length() - 4));
                                                                 return true;
                                                             }
                                                             catch (NumberFormatException exNF) {
                                                                 return false;
                                                             }
                                                         }
                                                         return false;
                                                     }
                                                 });
                // listFiles returns null if the directory cannot be listed; the results of delete
                // are ignored.
                if (configs != null) {
                    for (int i = 0; i < configs.length; i++) {
                        configs[i].delete();
                    }
                }
                Config.init();
                Config config=Config.getInstance();
                Config.writeToFile(config,0);
              }
              catch(IOException ex){
                Errors.println("unable to write:"+ex+" exiting");
                CRMRuntime.getInstance().exit();
              }
            };
        }
        // Shared by every start mode. The node name is set before NodeConfig.getLocalNode is
        // called in the NodeVM block.
        DeploymentConfig deploymentConfig=DeploymentConfig.getInstance();     //loaded
        try
        {
            // The system property overrides the host name; if the host lookup throws, "localhost"
            // is used.
            String nodename = System.getProperty("com.soltedex.connect.NodeName");
            if (nodename == null)
                nodename = java.net.InetAddress.getLocalHost().getHostName();
            Debug.CM.println("Local hostname=" + nodename);
            NodeVM.getInstance().setNodeName(nodename);
        }
        catch (java.net.UnknownHostException e)
        {
            Debug.CM.println("Can't get local hostname: " + e.getMessage());
            Debug.CM.println("Setting nodeName to: localhost");
            NodeVM.getInstance().setNodeName("localhost");
        }

        MessageEngineConfig.getInstance().start();
        CounterDefinitionConstants.init();
        // set NodeVM
        {
            NodeVM.getInstance();
            NodeVM.setBasePort(new Integer(deploymentConfig.getBasePortNumber()).toString());
            NodeVM.getInstance().setSignature(new Signature(deploymentConfig.getSystemUserNameAndSignatureString()));
            // The long node id is narrowed to int by the cast.
            NodeVM.getInstance().setNodeId((int)NodeConfig.getLocalNode().getNodeId());//load node
        }
        Config.start();
        // every VM queues its errors and counters to storage, for SystemManager's consumers
        ErrorProducer.start();
        SyslogProducer.startSelf();
        // Only a non-monitor VM given -disableConsoleOutput turns off console logging and closes
        // the standard streams; errors while closing them are ignored.
        if (!startMonitor  && fDisableConsoleOutput)
        {
            Log.disableConsoleOutput();
            try {
                System.in.close();
                System.out.close();
                System.err.close();
            }
            catch(Exception e){}
        }
        // At most one component starts: the Monitor when -Monitor was given, otherwise the
        // MonitorClient when -vmid or -depid was given. With neither, main returns after the
        // shared services above have started.
        if (startMonitor)
        {
            Log.init("Monitor");
            Log.println("CT starting Monitor on "+NodeVM.getInstance().getNodeName());

            String localNodeName=null;
            // Looked up again only for the log lines; if the lookup fails, null is logged.
            try {
                localNodeName = InetAddress.getLocalHost().getHostName();
            }
            catch(java.net.UnknownHostException x){
            }
            Log.println("CT local host: "+localNodeName);
            Log.println("CT override host: "+System.getProperty("com.soltedex.connect.NodeName"));

            if (ServerConfig.fEnableMultipleNode){
                Debug.MO.println("Enabling multiple Node configuration: CRM start Monitor");
            }
            CRMServices.startComponent(com.soltedex.connect.server.monitor.Monitor.getInstance());
        }
        else if (startMonitorClient)
        {
            Log.init(NodeVM.getInstance().getComponentName());
            // A client started with -depid but no -vmid keeps vmid 0 and fails this assertion.
            Debug.kcassert(vmid > 1);

             try {
               // License details are logged only on the client path; any exception is logged with
               // its stack trace, and startup continues.
               writeLicenseInfoToLog();
             }catch(Exception x){
                 String stacktrace=com.solritra.common.lib.Util.getStackTrace(x);
                 Log.println("Write License Error");
                 Log.println(stacktrace);
             }
            Log.println("Monitor Client:Enabling multiple VM configuration");

            Log.println("CT starting a new VM id="+vmid);
            MonitorClient.getInstance().setVmId(vmid);
            CRMServices.startComponent(MonitorClient.getInstance());
       }
    }
    /**
     * Reads appLicense, so it must run after init0 has stored a certificate. A null expiry date
     * prints "never" and a profile count of -1 prints "unlimited".
     */
    private static void writeLicenseInfoToLog() {

        Log.println("Begin License Info for "
                    + appLicense.getVendorName()
                    + " " + appLicense.getProductName());
        Log.println("Licensee: " + appLicense.getCustomerName());
        java.util.Date expire = appLicense.getExpirationDate();
        Log.println("Expiration: " + (expire == null ? "never" : expire.toString()));

        int profiles = appLicense.getNumberOfProfiles();
        Log.println("Profiles: " + (profiles == -1 ? "unlimited" : new Integer(profiles)));
        Log.println("Bulk Messaging Clusters: " + appLicense.getNumberOfBulkClusterCertificates());
        Log.println("Event-Triggered Messaging Clusters: " + appLicense.getNumberOfETClusterCertificates());

        Log.println("Connect Web Forms: " + appLicense.hasConnectForms());
        Log.println("Connect SMS: " + appLicense.hasConnectSMS());
        Log.println("Connect Secure Message Delivery: " + appLicense.hasConnectSecureMessageChannel());
        Log.println("Connect FAX Delivery: " + appLicense.hasConnectFaxChannel());

         Log.println("End License Info");
         Log.println("Current deployment: "+DeploymentConfig.getCurrent().getId()+" - "+DeploymentConfig.getCurrent().getName());
    }
}
