/*
 * Base for connectors that stand for a group of service instances. It keeps an ordered list of
 * per-instance ServiceConnector targets, which subclasses add to, look up by ServiceInstance, and
 * remove from. Add, remove, lookup and reconfigure all run under this object's lock. reconfigure
 * pushes a changed connection limit down to every target's instance. toString lists each target's
 * instance, separated by semicolons.
 */
package com.soltedex.connect.server.service;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.config.ServiceConfig;
import com.soltedex.connect.common.lib.Debug;

public class MultipleServiceInstance extends CRMObject
{
    private VArray vTargets = null;

    public VArray getTargets() { return vTargets; }

    public MultipleServiceInstance()
    {
        vTargets = new VArray();
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("MultiInstance: ");

        for (int i=0; i < vTargets.size(); i++)
        {
            ServiceConnector scTarget
                = (ServiceConnector) vTargets.elementAt(i);

            sb.append(scTarget.getServiceInstance());
            sb.append(";");
        }

        return sb.toString();
    }

    /**
     * The assertion rejects a connector equal to one already held, so each target appears at most
     * once.
     */
    public synchronized void addServiceConnector(ServiceConnector sc)
    {
        for (int i=0; i < vTargets.size(); i++)
        {
            ServiceConnector scTarget
                = (ServiceConnector) vTargets.elementAt(i);

            Debug.kcassert(!sc.equals(scTarget));
        }

        vTargets.addElement(sc);
    }

    /**
     * Removes only the first equal target and returns at once. If none is found, the connector is
     * logged and the assertion fires.
     */
    public synchronized void removeServiceConnector(ServiceConnector sc)
    {
        for (int i=0; i < vTargets.size(); i++)
        {
            ServiceConnector scTarget
                = (ServiceConnector) vTargets.elementAt(i);

            Debug.kcassert(scTarget != null);

            if (sc.equals(scTarget))
            {
                vTargets.removeElement(scTarget);
                return;
            }
        }

Debug.SV.println("couldn't find " + sc);
        Debug.kcassert(false);
    }

    /**
     * Matching uses the given instance's equals, so si must not be null. It returns null when no
     * target serves that instance.
     */
    public synchronized ServiceConnector lookupServiceConnector(ServiceInstance si)
    {
        for (int i=0; i < vTargets.size(); i++)
        {
            ServiceConnector scTarget
                = (ServiceConnector) vTargets.elementAt(i);

            Debug.kcassert(scTarget != null);

            if (si.equals(scTarget.getServiceInstance()))
            {
                return scTarget;
            }
        }

        return null;
    }

    public void start()
    {
    }

    private boolean shutdownInProgress = false;
    public void stop()
    {
        shutdownInProgress = true;
    }
    
    /**
     * Each target's instance gets the new maximum connection count only when it differs, and each
     * change is logged with the service name. Matching instances are left untouched.
     */
    public synchronized void reconfigure(ServiceConfig sc)
    {
        int cTargets = vTargets.size();
        
        for (int i = 0; i < cTargets; ++i)
        {
            ServiceConnector scTarget = (ServiceConnector) vTargets.elementAt(i);
            ServiceInstance si = scTarget.getServiceInstance();
            
            if (si.getMaxConnections() != sc.getMaxConnections())
            {
                Debug.SV.println(sc.getName() + " changed: "
                                 + "max connections to " + sc.getMaxConnections());
                
                si.setMaxConnections(sc.getMaxConnections());
            }
        }
    }
}
