/*
 * Serves a public service locally. It also lazily exposes a connector that spreads the service
 * over several server instances. Starting creates the receiver that the connector later uses as
 * its connection owner.
 */
package com.soltedex.connect.server.service;

import com.soltedex.connect.common.config.ServiceConfig;

public class PublicServiceProvider extends ServiceProvider
{
    private ServiceReceiver receiver = null;
    private MultipleInstanceConnector multipleInstanceConnector = null;

    public PublicServiceProvider(ServiceHandler handler)
    {
        super(handler);
    }

    public PublicServiceProvider(ServiceHandler handler, ServiceQueueManager serviceQueueManager)
    {
        super(handler, serviceQueueManager);
    }

    public synchronized void start(ServiceConfig config)
    {
        super.start(config);

        receiver = new ServiceReceiver(getService());
    }

    public synchronized void shutdown()
    {
        super.shutdown();
    }

    /**
     * The connector is built once, on first call, with the receiver as its owner. The receiver is
     * set only by start, so start must run first. Later calls return the same connector.
     */
    public ServiceConnector getServiceConnector()
    {
        if (multipleInstanceConnector == null)
        {
            multipleInstanceConnector
                = new MultipleInstanceConnector(receiver);
        }

        return multipleInstanceConnector;
    }

    /**
     * Only a connector that has already been created is reconfigured.
     */
    public void reconfigure(ServiceConfig sc)
    {
        super.reconfigure(sc);
        
        if (multipleInstanceConnector!= null)
        {
            multipleInstanceConnector.reconfigure(sc);
        }
    }
}
