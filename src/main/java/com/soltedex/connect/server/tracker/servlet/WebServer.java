package com.soltedex.connect.server.tracker.servlet;

import Acme.Serve.Serve;

import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.lib.Debug;

import java.io.PrintStream;
import java.util.Map;

/**
 * The Connect WebServer class. Uses Acme's servlet container.
 */
public class WebServer extends Serve {
    private static final long serialVersionUID = 1L;

    public WebServer() {
        super();
    }
    
    public WebServer(Map arguments, PrintStream logStream) {
    	super(arguments, logStream);
    }
    
    @Override
    public void setMappingTable (Serve.PathTreeDictionary mappingtable) {
        super.setMappingTable (mappingtable);
    }

    /**
     * @see Serve
     */
    @Override
    public void addWarDeployer (String deployerFactory, String throttles) {
        super.addWarDeployer (deployerFactory, throttles);
    }

	/**
	 * Writes the message to the tracker debug log when it is enabled.
	 */
	public void log(String message)
	{
		// Plain messages are dropped unless tracker debugging is on.
		if(Debug.TR.isEnabled())
			Debug.TR.println(message);
	}

	/**
	 * Reports the throwable with the message through Errors.
	 */
	public void log(String message, Throwable throwable)
	{
		// Messages with a throwable always go to Errors, whether or not debugging is enabled.
		Errors.println(throwable, message);
	}

	/**
	 * Reports the exception with the message through Errors.
	 */
	public void log(Exception exception, String message)
	{
		Errors.println(exception, message);
	}
}
