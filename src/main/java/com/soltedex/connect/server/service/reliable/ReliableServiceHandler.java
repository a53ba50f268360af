/*
 * Computes the reply to a reliable request; returning null sends no acknowledgement.
 */
package com.soltedex.connect.server.service.reliable;

public interface ReliableServiceHandler {
    public ReliableServiceResponse handle(ReliableServiceRequest req);
}
