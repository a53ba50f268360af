package com.soltedex.connect.server.service;

import com.soltedex.connect.common.config.ServiceConfig;

/**
 * ServiceQueueManager
 * 
 * This interface is meant to abstract the queue implementation for the service.
 */
public interface ServiceQueueManager
{
    /**
     * The caller supplies the ServiceThreadRequest holder; false means there was nothing to
     * dequeue.
     */
    public boolean tryDequeueServiceRequest(ServiceThreadRequest str); // return TRUE if there was a request to dequeue
    public void enqueueServiceRequest(ServiceRequest request);
    public void start(ServiceConfig info);
    public void reconfigure(ServiceConfig info);
    public void shutdown();

}
