/*
 * Base class for requests that carry their own work and run on a service thread.
 */
package com.soltedex.connect.server.service;

public abstract class LocalWorkServiceRequest extends ServiceRequest {

    public LocalWorkServiceRequest(String requestData) {
        super("Local Work", requestData);
    }

    public abstract void performWork(ServiceThread serviceThread);

}
