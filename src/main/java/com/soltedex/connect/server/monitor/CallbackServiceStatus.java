/*
 * Records the status of a service requester, never a provider, as both constructors assert. It can
 * also carry the status of a caller that is to be called back. The first constructor draws a fresh
 * uniqueId from getNewUniqueId, while the second takes the id from its argument.
 */
package com.soltedex.connect.server.monitor;

import com.soltedex.connect.common.lib.Cloner;
import com.soltedex.connect.common.lib.Debug;

import java.io.Serializable;

public class CallbackServiceStatus
    extends ServiceStatus
    implements Serializable
{
    /**
     * The caller is shown by toString only when needsCallback is set.
     */
    ServiceStatus caller = null;
    boolean needsCallback = false;

    public CallbackServiceStatus(
        int svcId, int nid, int vmid, 
        boolean av, boolean isProv, boolean needsCallback, ServiceStatus caller ) 
    {
        super( svcId, nid, vmid, av, isProv );
        Debug.kcassert( !isProv );
        this.needsCallback = needsCallback;
        this.caller = caller;
        this.uniqueId = getNewUniqueId();
    }
    
    public CallbackServiceStatus(
            int svcId, int nid, int vmid, 
            boolean av, boolean isProv, boolean needsCallback, ServiceStatus caller, int uniqueId ) 
	    {
	        super( svcId, nid, vmid, av, isProv );
	        Debug.kcassert( !isProv );
	        this.needsCallback = needsCallback;
	        this.caller = caller;
	        this.uniqueId = uniqueId;
	    }    
    

    public Object clone() {
        return Cloner.cloneObject(this);
    }

    public final boolean needsCallback() {
        return needsCallback;
    }
    
    public final ServiceStatus getCaller() {
        return caller;
    }  
    
    public String toString() {
    	// Fields print in the order nid, vmid, id. The output looks like (2,5,14,req,
    	// [callback=...]) when a callback is needed, or (2,5,14,req) when it is not.
    	return "(" + nid + "," + vmid + "," + id + "," + (isAProvider() ? "prv" : "req") + (needsCallback ? ", [callback=" + caller + "]" : "") + ")";
    }
}
