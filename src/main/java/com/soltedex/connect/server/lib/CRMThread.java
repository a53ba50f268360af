/*
 * Base for server threads that keeps, per thread, the name of the service being run and the object
 * it works on, and passes each change to the base thread's display columns: column 0 for the
 * service and column 2 for the target. Code running on such a thread reaches its own instance
 * through current() and updates these values as its work moves on. On a node inside the firewall,
 * run() makes the thread act as the "server" login before handing control to the base class.
 */
package com.soltedex.connect.server.lib;

import com.solritra.common.lib.CRMBaseThread;
import com.solritra.common.lib.ListItem;
import com.solritra.common.lib.Util;
import com.soltedex.connect.common.config.NodeConfig;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.db.UserTable;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.server.service.Service;
import com.soltedex.connect.server.service.ServiceRequest;

public abstract class CRMThread extends CRMBaseThread
{
    /* convenience methods for providing trace and stats update */
    
    // current service being executed; updated for all subclasses
    private String szCurrentService = null;
    private String szTarget = null;    
    
    public CRMThread()
    {
        super(false, null);
    }
    
    public CRMThread(String szThreadName)
    {
        super(false, szThreadName);
    }

    public CRMThread(boolean fTraceEnabled)
    {
        super(fTraceEnabled, null);
    }
    
    public CRMThread(boolean fTraceEnabled, String szThreadName)
    {
        super(fTraceEnabled, szThreadName);
    }
    
    // For inheriting updateCurrentService
    public synchronized void updateCurrentService(Service service)
    {
        // Delegates with the service's toString() text, so a null service throws
        // NullPointerException here.
        updateCurrentService(service.toString());
    }
    
    public static CRMThread current()
    {
        // Throws ClassCastException when called from a thread that is not a CRMThread.
        return (CRMThread)Thread.currentThread();
    }
    
    public synchronized void updateCurrentService(String szService)
    {
        // Compares references, so the column is written only when a different String object
        // arrives; passing the same object again skips the write.
        if (szCurrentService != szService)
        {
        	szCurrentService = szService;
            // column 0: current service
            setColumnValue(0, szService);
        }
    }
    
    public String getCurrentService()
    {
        return szCurrentService;
    }
    
    public synchronized void clearTargetObject()
    {
        updateTargetObject((String)null);
    }
    
    public synchronized void updateTargetObject(String szTarget)
    {
        if (this.szTarget != szTarget)
        {
        	this.szTarget = szTarget;
            // column 2: target object
            setColumnValue(2, szTarget);
        }
    }
    
    public synchronized void updateTargetObject(ListItem li)
    {
        if (li == null)
        {
            // A null item clears the target, and a ServiceRequest shows its quick description
            // instead of toString().
            updateTargetObject((String)null);
        }
        else if (li instanceof ServiceRequest)
        {
            ServiceRequest sr = (ServiceRequest)li;
            updateTargetObject(sr.getServiceRequestQuickDescription());
        }
        else
        {
            updateTargetObject(li.toString());
        }
    }

    protected void handleOutOfMemory(OutOfMemoryError e)
    {
        CRMRuntime.getInstance().exit(Util.getStackTrace(e));
    }

    public void execute() { }
    
    public void run()
    {
        // threads on a node inside the firewall run as the server user
        NodeConfig localNode = NodeConfig.getLocalNode();
        // Requires a local node to be configured; the user is set before super.run() so it is in
        // place before the base run logic starts.
        if (localNode.isInsideFirewall())
        {
            UserRow user =
                UserTable.getInstance().getRowByLogin("server");
            CRMRuntime.getInstance().setUser(user);
        }
        super.run();
    }
}
