package com.soltedex.connect.server.service;

/**
 * The requestor making the request is passed alongside the request and the offered instance.
 */
public interface ServiceInstanceMatcher
{
    /**
     * Return true if this ServiceRequest is machable with this ServiceInstance.
     * The purpose of this function is to ensure that the ServiceInstance can satisfy
     * the request.
     * @param req The requested service.
     * @param si The service instance offered by a connection we are using.
     * @return TRUE if this ServiceInstance can satisfy the request.
     */ 
    public boolean matches(ServiceRequestor serviceRequestor, ServiceRequest req, ServiceInstance si);
    
}
