/*
 * Server-side runtime that handles escalated errors and tracks named debug values. escalateError
 * may email a notification, then logs the error, and shuts the process down when escalation itself
 * fails or the error is critical. updateNameValue and clearNameValues maintain a lazily created
 * table of NameValuePair objects keyed by debug component and name; both methods are synchronized
 * on the runtime. addContext stamps an error with the identity of the current node VM.
 */
package com.soltedex.connect.server.lib;

import com.solritra.common.lib.StringHashtable;
import com.solritra.common.lib.Util;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.Errors;
import com.solritra.common.logging.Log;
import com.solritra.common.logging.Severity;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.NodeVM;
import com.soltedex.connect.common.lib.SimpleEmailMessage;
import com.soltedex.connect.common.messageengine.CRMUtils;
import com.soltedex.connect.server.error.ErrorProducer;
import com.soltedex.connect.server.service.NameValuePair;
import com.soltedex.connect.server.service.ReliableEmailAgent;

import java.util.Enumeration;

public final class ServerRuntime extends CRMRuntime
{
	private StringHashtable nameValuePairHash;
	
    /**
     * This method MUST NOT throw any exception; if anything fails while escalating,
     * or the error is fatal, connect is shut down.
     */
    public  void escalateError(CRMError error)
    {
        try {
            if (CRMUtils.shouldNotify(error))
            {
                SimpleEmailMessage email = CRMUtils.getEmail(error);
                
                // When the recipients are invalid no email is sent, but the error is still logged
                // below.
                if (email.areRecipientsValid())
                {
                    // if email could not be sent, print the notification msg to console
                    if (!ReliableEmailAgent.getInstance().send(email))
                    {
                        Errors.println("Unable to send notification via email.\n\n " + email.getBody());
                    }
                }
            }
            
            // log error normally
            ErrorProducer.logError(error);
        }
        catch (Throwable t)
        {
        	// Any failure while notifying or logging is printed, with failures of the printing
        	// itself swallowed, and then exit() is called.
        	try { Log.printNoTrace("CRITICAL: ServerRuntime.escalateError: " + t + " (\"" + t.getMessage() + "\")" + Util.newLine + Util.getStackTrace(t)); } catch (Throwable t2) { }
        	exit ();
        	return;
        }
        finally
        {
            // severity 10: fatal
            if (error.getSeverity() == Severity.CRITICAL)
            {   
        		// The finally block also runs after a normal completion, so a critical error leads
        		// to exit() even when notification and logging succeed.
        		exit ();
            }
        }
    }

	/**
	 * Updates, or removes when the value is empty, a name-value pair of the debug component.
	 */
	
    public synchronized void updateNameValue(String name, String value,
    		Debug debug)
	{
    	if (this.nameValuePairHash == null)
		{
			this.nameValuePairHash = new StringHashtable();
		}
		// Both null and "" mean remove.
		boolean remove =
			(value == null || value.length() == 0);
		// The key keeps the component's case; for example component "Mail" and name "queue" give
		// "Mail.queue".
		String key =
			debug.getComponent() + "." + name;
		
		NameValuePair nvPair = (NameValuePair) this.nameValuePairHash
				.get(key);
		if (nvPair == null)
		{
			// Removing a pair that was never added does nothing.
			if (remove)
			{
				return;
			}
			else
			{
				nvPair = new NameValuePair(name, debug);
				this.nameValuePairHash.put(key, nvPair);
			}
		}
		if (remove)
		{
			// The entry stays in the table here; only clearNameValues takes entries out of it.
			nvPair.remove();
		}
		else
		{
			nvPair.update(value);
			}        
    }
    
	// Clear the name-value pairs of the debug component
	 
    public synchronized void clearNameValues(Debug debug)
    {
        if (nameValuePairHash == null)
            return; 
        // The trailing '.' keeps components apart, so "Mail" does not match keys of a component
        // named "Mailer".
        String component = debug.getComponent().toUpperCase() + ".";
        Enumeration eKeys = nameValuePairHash.getKeys();
        while (eKeys.hasMoreElements())
        {
            String key =
				((String) eKeys.nextElement()).toUpperCase();
            if (key.startsWith(component))
            {
                NameValuePair nvPair = (NameValuePair) nameValuePairHash
						.remove(key);
                nvPair.remove();
            }
        }        
    }
	
	public void addContext(CRMError error)
	{
        error.setComponentName(NodeVM.getInstance().getComponentName());
        error.setNodeName(NodeVM.getInstance().getNodeName());
        error.setNodeId(NodeVM.getInstance().getNodeId());
        error.setVmId(NodeVM.getInstance().getVmId());
	}

	public final boolean isServer()
	{
		return true;
	}
}
