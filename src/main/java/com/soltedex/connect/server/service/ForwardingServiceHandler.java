/*
 * Passes each request on to a target service and only logs it, without retrying, when the service
 * refuses it.
 */
package com.soltedex.connect.server.service;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.lib.Debug;

//-------------------------------------------------------------------------
// 
// A specific ServiceHandler for forwarding requests to a different service.
//-------------------------------------------------------------------------

public class ForwardingServiceHandler extends CRMObject implements ServiceHandler {

    private Service service;

    /**
     * With this constructor the service stays null, so only the two-argument handle can be used.
     */
    public ForwardingServiceHandler() {
        this.service = null;
    }

    public ForwardingServiceHandler(Service service) {
        this.service = service;
    }

    public void handle(ServiceRequest sr) {
        handle(sr, this.service);
    }

    public void handle(ServiceRequest sr, Service service) {
        // A false return from request is only logged, and the request is not retried here.
        if (!service.request(sr)) {
            Debug.SV.println(service.toString() + " service request failed.");
        }
    }

}
