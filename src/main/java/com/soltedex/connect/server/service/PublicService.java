/*
 * A named service that runs either as a local provider or as a forwarder to a requestor, but never
 * both at once. The start methods assert that neither mode is already set, and a provider must be
 * a PublicServiceProvider. Requests, shutdown, cleanup, connector lookup and reconfigure all take
 * the requestor path when one is set and fall back to Service behavior otherwise. The run status
 * reports "Requesting" in forwarding mode.
 */
package com.soltedex.connect.server.service;

import com.soltedex.connect.common.config.ServiceConfig;
import com.soltedex.connect.common.lib.Debug;

public class PublicService extends Service
{
    private ServiceRequestor requestor = null;
    private int serviceId;

    public ServiceRequestor getServiceRequestor() { return requestor; }

    public PublicService(String serviceName, int serviceId)
    {
        super(serviceName);

        this.serviceId = serviceId;
    }

    public String getRunStatus()
    {
        return (requestor != null) ?
                                      "Requesting"
                                      : super.getRunStatus();
    }

    void start(ServiceProvider provider)
    {
        Debug.kcassert(getServiceRequestor() == null);
        Debug.kcassert(getServiceProvider() == null);
        Debug.kcassert(provider instanceof PublicServiceProvider);

        super.start(provider);
    }

    /**
     * Entering forwarding mode requires that no provider and no requestor have been set.
     */
    void start(ServiceRequestor requestor)
    {
        Debug.kcassert(getServiceProvider() == null);
        Debug.kcassert(getServiceRequestor() == null);

        this.requestor = requestor;
    }
    
    /**
     * Only the requestor that was started may be stopped, and the assertion checks this.
     */
    void stop(ServiceRequestor requestor)
    {
        Debug.kcassert(getServiceProvider() == null);
        Debug.kcassert(getServiceRequestor() == requestor);

        this.requestor = null;
    }

    /**
     * With a requestor set, its boolean result is returned as is. Otherwise the request goes to
     * Service.
     */
    public boolean request(ServiceRequest request)
    {
        ServiceRequestor r = getServiceRequestor();

        if (r != null)
        {
            if(r.request(request) == true)
            {
                return(true);
            }
            return(false);
        }

        return (super.request(request));
    }
    
    public boolean requestNoWait(ServiceRequest request)
    {
        ServiceRequestor r = getServiceRequestor();

        if (r != null)
        {
            if(r.requestNoWait(request) == true)
            {
                return(true);
            }
            return(false);
        }

        return (super.request(request));
    }

    private boolean shutdownInProgress = false;
    public void shutdown()
    {
        shutdownInProgress = true;

        ServiceRequestor r = getServiceRequestor();

        if (r != null)
        {
            // don't do Service.shutdown() here because when the outgoing
            // connections establish, we'll get a connectComplete(), and
            // not connectFailed()

            ((ServiceConnector)r).stop();
        }
        else
        {
            super.shutdown();
        }
    }

    /**
     * The assertion requires shutdown to have run first. In forwarding mode, only the requestor
     * reference is dropped.
     */
    public void cleanup()
    {
        // don't do this until everything's really shutdown

        Debug.kcassert(shutdownInProgress);

        if (getServiceRequestor() != null)
        {
            // no need to keep state
            requestor = null;
        }
        else
        {
            super.cleanup();
        }
    }

    /**
     * In forwarding mode, the requestor is itself the connector. Otherwise the provider's
     * connector is used, which depends on a provider having been started.
     */
    public ServiceConnector getServiceConnector()
    {
        ServiceRequestor r = getServiceRequestor();

        if (r != null)
        {
            return (ServiceConnector) r;
        }

        return (((PublicServiceProvider)
                        getServiceProvider()).getServiceConnector());
    }
    
    /**
     * The provider takes precedence; with neither mode set, nothing happens.
     */
    public void reconfigure(ServiceConfig sc)
    {
        if (getServiceProvider() != null)
        {
            getServiceProvider().reconfigure(sc);
        }
        else if (getServiceRequestor() != null)
        {
            getServiceRequestor().reconfigure(sc);
        }
    }
}
