package com.soltedex.connect.server.tracker.servlet;

import Acme.Serve.Serve;

import com.solritra.common.lib.StringHashtable;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.config.ServiceConfig;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.tracker.TRHttpPort;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

import javax.servlet.http.HttpServlet;

/**
 * This class has the responsibility for starting/managing the Tracker web servlet
 * container.
 */
public class ServletContainer {
  // Private Data Attributes
  
  /**
   * Our singular embedded and fully capable web server.
   */
  private static WebServer server = null;
  
  // Public Methods
  
  /**
   * Required by Java.  Just starts/binds the web server and returns.
   */
  public static void main(String... args) {
    // Returns as soon as the server thread is started; the JVM keeps running because that serving
    // thread is not a daemon.
    start();
  }
  
  /**
   * Like main, but designed to be called from an existing Java program.
   */
  public static void start() {
    Debug.TR.println("Starting servlet container");
    HashMap srvArgs = new HashMap();
    /*
     * FIXME: make a parameter
     */
    String maxpooledthreads = "100";
    // With no "Tracker" service configured, the pool keeps the default of 100 threads.
    ServiceConfig service = ServiceConfig.lookupService("Tracker");
    if (service != null) {
      maxpooledthreads = String.valueOf(service.getMaxThreads());
      Debug.TRV.println("max threads from service: " + maxpooledthreads);
    }
    // The pool size goes to the server as a string argument under this key.
    srvArgs.put("Acme.Utils.ThreadPool.maxpooledthreads", maxpooledthreads);    
    server = new WebServer(srvArgs, System.err);
    // The mapping table has to be set before any servlet is added, since addServlet registers
    // paths into it.
    server.setMappingTable(new Serve.PathTreeDictionary());
    /*
     * Create and assign arguments
     */
    Properties properties = new Properties();
    properties.put("port", TRHttpPort.getInstance().getPort());
    properties.setProperty("nohup", "nohup");
    server.arguments = properties;
    server.addDefaultServlets(null);
    // The tracker servlet takes the root path; configured servlets below are mapped under "/" plus
    // their context name.
    server.addServlet("/", new TrackerServlet());
    Debug.TR.println("added tracker servlet to container");
    
    if (Config.getInstance().servlets != null) {
    	// add all the servlets defined in site config
    	Enumeration keys = Config.getInstance().servlets.getKeys();
    	StringHashtable sendHandlers = Config.getInstance().servlets;
    	Debug.TR.println("servlet count: " + sendHandlers.size());
        while (keys.hasMoreElements()) {
       	    String context = (String) keys.nextElement();
       	    String classname = (String) sendHandlers.get(context);
            Debug.TR.println("servlet context: " + context);
            Debug.TR.println("servlet classname: " + classname);
	        try {
	            // A class that fails to load, instantiate or cast to HttpServlet is logged and
	            // skipped, and the remaining configured servlets are still added.
	            server.addServlet("/"+context, (HttpServlet) Class.forName(classname).newInstance());
	        } catch (Exception e) {
	            Debug.TR.printException(e, "Error adding servlet");
	        }
        }
    } else {
    	Debug.TR.println("No servlet configuration found in Config");
    }

    /*
     * Ask the web server to shutdown when the JVM terminates.
     */
    Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
      public void run() {
        try {
          // An IOException while stopping is only logged, so destroyAllServlets still runs.
          server.notifyStop();
        }
        catch (IOException ioe) {
          Errors.println(ioe, "ServletContainer Shutdown Hook Error");
        }
        server.destroyAllServlets();
      }
    }));
    
    /*
     * Start the server in its own thread and return, so that we
     * don't block until the server exits.
     */
    new Thread() {
      public void run() {
        try {
          // init and serve run on this thread, so binding errors such as a port in use surface
          // only in the log, after start has returned.
          server.init();
          server.serve();
        }
        catch (Exception e) {
          Errors.println(e, "ServletContainer Mainloop Error");
        }
      }
    }.start();
    Debug.TR.println("Started servlet container");
  }
  
  /**
   * Can be called programmatically to stop the web server.
   */
  public void stop() {
    try {
      server.notifyStop();
    }
    catch (IOException e) {
      Errors.println(e, "ServletContainer Stop Error");
      // The failure is logged and then rethrown unchecked, so callers need not declare
      // IOException.
      throw new RuntimeException(e);
    }
  }
}
