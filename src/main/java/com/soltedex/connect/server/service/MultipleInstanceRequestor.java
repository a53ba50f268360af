/*
 * Routes service requests to one of several per-instance requestors held in the inherited target
 * list. When a matcher is set, the first target whose instance the matcher accepts is chosen.
 * Without a matcher, targets are taken in turn. The choice is made while holding this object's
 * lock, but the chosen requestor's own request call runs outside it. A slow send therefore does
 * not block adds, removes or other choices. The result is false when no target fits.
 */
package com.soltedex.connect.server.service;

import com.soltedex.connect.common.lib.Debug;

public class MultipleInstanceRequestor extends MultipleServiceInstance
                                          implements ServiceConnector,
                                                     ServiceRequestor
{
    private ServiceInstanceMatcher matcher;
    private int maxConnections = 0;

    public MultipleInstanceRequestor()
    {
        this(null);
    }

    public MultipleInstanceRequestor(ServiceInstanceMatcher matcher)
    {
        this.matcher = matcher;
    }

    public ServiceInstance getServiceInstance()
    {
        return null;
    }
    
    public synchronized void setMatcher(ServiceInstanceMatcher matcher)
    {
        this.matcher = matcher;
    }

    public synchronized void addServer(ServiceInstance si)
    {
        super.addServiceConnector(new SingleInstanceRequestor(si));
    }

    /**
     * The looked-up connector must also be a ServiceRequestor. Only this class's addServer builds
     * the targets, and it adds only SingleInstanceRequestor objects.
     */
    public synchronized void removeServer(ServiceInstance si)
    {
        ServiceRequestor sr
            = (ServiceRequestor) lookupServiceConnector(si);

        Debug.kcassert(sr != null);

        ((ServiceConnector)sr).removeServer(si);
        super.removeServiceConnector((ServiceConnector)sr);
    }
    
    /**
     * Returns false without sending when no target exists, or when the matcher accepts none of
     * them. Otherwise it returns whatever the chosen requestor reports.
     */
    public boolean request(ServiceRequest request)
    {
        ServiceRequestor requestor = null;
        
        synchronized (this)
        {
            requestor = (matcher != null) ? (findRequestorMatch(request))
                                          : (chooseRequestor(request));
        }

           
        return (requestor == null) ? false : requestor.request(request); 
    }

    public boolean requestNoWait(ServiceRequest request)
    {
        ServiceRequestor requestor = null;
        
        synchronized (this)
        {
            requestor = (matcher != null) ? (findRequestorMatch(request))
                                          : (chooseRequestor(request));
        }

           
        return (requestor == null) ? false : requestor.requestNoWait(request); 
    }
    
    /**
     * Index of the last target picked in turn. It is read and changed only from request paths that
     * hold this object's lock.
     */
    int iRequestorsLast = 0;
    /**
     * The index is advanced before use and wraps to 0 at the target count. With 3 targets and a
     * start of 0, the picks run 1, 2, 0, 1. With one target, it is always 0. If targets were
     * removed and the old index is past the end, the check also sends it back to 0.
     */
    private ServiceRequestor chooseRequestor(ServiceRequest request)
    {
        // rotate through the targets
        int cRequestors = getTargets().size();
        if (cRequestors == 0)
        {
            return null;
        }

        if (++iRequestorsLast >= cRequestors)
        {
            iRequestorsLast = 0;
        }

        return (ServiceRequestor) getTargets().elementAt(iRequestorsLast);
    }
    
    /**
     * Scans targets in list order and returns the first one the matcher accepts. Earlier-added
     * instances therefore win any tie.
     */
    private ServiceRequestor findRequestorMatch(ServiceRequest request)
    {
        for (int i=0; i < super.getTargets().size(); i++)
        {
            SingleInstanceRequestor requestor = (SingleInstanceRequestor) super.getTargets().elementAt(i);
            ServiceInstance serviceInstance = requestor.getServiceInstance();
            if (matcher.matches(this,request,serviceInstance))
            {
                return requestor;
            }
        }
        
        return null;
    }

//  not needed
    public void start()
    {
    }

    private boolean shutdownInProgress = false;
    /**
     * Stops every per-instance requestor. The list itself is left unchanged.
     */
    public void stop()
    {
        shutdownInProgress = true;
        
        for (int i=0; i < getTargets().size(); i++)
        {
            SingleInstanceRequestor requestor = (SingleInstanceRequestor)getTargets().elementAt(i);

            Debug.kcassert(requestor.getServiceInstance() != null);
            requestor.stop();
        }
    }
}
