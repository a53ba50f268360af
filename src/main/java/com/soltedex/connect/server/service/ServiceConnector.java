/*
 * Contract for connectors that manage server instances, with start and stop steps.
 */
package com.soltedex.connect.server.service;

public interface ServiceConnector
{
    ServiceInstance getServiceInstance();
    void addServer(ServiceInstance si);
    void start();
    void removeServer(ServiceInstance si);
    void stop();
}
