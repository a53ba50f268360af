/*
 * Serves a reliable request service: each incoming request goes to the supplied handler, and any
 * non-null reply is sent back on the paired response service. Responses are requested through a
 * MultipleInstanceRequestor with this object as its matcher, so each response is routed to
 * whichever instance the response itself reports matching.
 */
package com.soltedex.connect.server.service.reliable;

import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.service.CRMServices;
import com.soltedex.connect.server.service.MultipleInstanceRequestor;
import com.soltedex.connect.server.service.ServiceHandler;
import com.soltedex.connect.server.service.ServiceInstance;
import com.soltedex.connect.server.service.ServiceInstanceMatcher;
import com.soltedex.connect.server.service.ServiceRequest;
import com.soltedex.connect.server.service.ServiceRequestor;

/**
 * The server side of a reliable transmission of messages.  
 *
 */
public final class ReliableServer
    extends ReliableService
    implements ServiceInstanceMatcher, ServiceHandler
{
    private ReliableServiceHandler handlerRequest;

    public ReliableServer( String name, ReliableServiceHandler handlerRequest ) {
	super( name );

	this.handlerRequest = handlerRequest;
	CRMServices.startRequesting( getResponseService(),
				     new MultipleInstanceRequestor( this ) );
	CRMServices.startProviding( getRequestService(), this );
    }
    
	/**
	 * Tests if the response matches the given ServiceInstance.
	 * @return true if the serviceInstance matches the request.
	 */
	public boolean matches( ServiceRequestor    requestor,
				ServiceRequest      request,
				ServiceInstance     serviceInstance )
	{
	    ReliableServiceResponse r = (ReliableServiceResponse)request;
	    boolean ret = r.matches( serviceInstance );
	    Debug.RSV.println( toString()
			       + " ReliableServer.matches("
			       + "requestor = " + requestor
			       + "; request = " + request
			       + "; serviceInstance = " + serviceInstance
			       + ") = " + ret );
	    return ret;
	}

    public void handle( ServiceRequest request )
    {
	ReliableServiceRequest r = (ReliableServiceRequest)request;
	ReliableServiceResponse response = handlerRequest.handle( r );
	// A null reply sends no acknowledgement, so the client keeps the request unacknowledged and
	// resends it after its resend interval.
	if (response != null) {
	    // The client locates the original request by this ID.
	    Debug.kcassert( response.getRequestId() == r.getRequestId() );
	    Debug.RSV.println( toString()
		+ " ACKNOWLEDGING request " + r
		+ " with " + response );
	    // Sent without waiting; if no connection is available the reply is dropped, and the
	    // client's later resend prompts handling again.
	    getResponseService().requestNoWait( response );
	}
    }
    
    public String toString() {
	return "ReliableServer { "
	       + super.toString()
	       + "} ";
    }


} // ReliableServer
