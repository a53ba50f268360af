package com.soltedex.connect.server.service.reliable;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.server.service.CRMServices;
import com.soltedex.connect.server.service.Service;

/**
 * Encapsulates a pair of services for reliable messages: a request service and
 * a response service.  The response service is named after the request
 * service with a "Response" suffix.
 *
 */
class ReliableService
    extends CRMObject
{
    private Service          svcRequest;
    private Service          svcResponse;
    private String           name = null;
    
    /**
     * Constructor that takes the string.
     * @param name
     */
    ReliableService( String name ) {
	this.name = name;
	svcRequest  = CRMServices.createService(name);
	// The response service name is derived from the request name, so client and server built with
	// the same name pair up.
	svcResponse = CRMServices.createService(name + "Response");
    }
    
    /**
     * Get method for the request service.
     */
    public Service getRequestService() {
	return svcRequest;
    }
    
    /**
     * Get method for the response service.
     */
    public Service getResponseService() {
	return svcResponse;
    }
    
    /**
     * Method for returning the name of this object.
     */
	public String toString() {
	return "ReliableService { name = " + name + " }";
    }

} // ReliableService
