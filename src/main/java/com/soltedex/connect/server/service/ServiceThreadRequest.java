/*
 * Holds a service request with its handler, service and provider in public fields;
 * ServiceQueueManager.tryDequeueServiceRequest takes one as its argument.
 */
package com.soltedex.connect.server.service;

public class ServiceThreadRequest
{
    public ServiceRequest           serviceRequest = null;
    public ServiceHandler           serviceHandler = null;
    public Service                  service = null;
    public ServiceProvider          serviceProvider = null;
    
    /**
     * Sets all four fields back to null, so that a reused holder keeps no earlier references.
     */
    public void clear() 
    { 
        this.serviceRequest=null; 
        this.serviceHandler=null; 
        this.service=null; 
        this.serviceProvider=null; 
    }
}
