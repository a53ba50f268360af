/*
 * Contract for objects that take and process a single service request.
 */
package com.soltedex.connect.server.service;

public interface ServiceHandler
{
    void handle(ServiceRequest request);
}
