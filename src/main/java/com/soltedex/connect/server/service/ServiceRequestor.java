package com.soltedex.connect.server.service;

import com.soltedex.connect.common.config.ServiceConfig;

/**
 * ServiceRequestor accepts service requests from their creator, either
 * waiting or not waiting for them to be handled.
 */
public interface ServiceRequestor
{
    public void start();
    public void reconfigure(ServiceConfig info);
    /**
     * request waits for the request to be handled; requestNoWait returns without waiting.
     */
    public boolean request(ServiceRequest request);
    public boolean requestNoWait(ServiceRequest request);
}
