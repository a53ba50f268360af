package com.soltedex.connect.server.service.reliable;

import com.solritra.common.lib.CRMTime;
import com.soltedex.connect.server.service.RoutedServiceRequest;

/**
 * Utility class to add a request ID to a ServiceRequest.  This class 
 * encapsulates the functionality of RoutedServiceRequest while 
 * adding a requestId.  Trivial subclasses must be created to apply to specific
 * requestor - responder pairs.
 *
 */
class IdServiceRequest extends RoutedServiceRequest
{
	/**
	* The request ID of this request.
	*/
	private long        requestId;
	
	/**
	 * Get method for retrieving the Request Id.
	 */ 
	long getRequestId() {
	    return requestId;
	}
	
	/**
	 * Default constructor; assigns a new request ID.
	 */
	IdServiceRequest() {
	    requestId = createRequestId();
	}
	
	/**
	 * Constructor that takes a in response to parameter and copies its
	 * request ID.
	 * @param inResponseTo the request being responded to
	 */
	IdServiceRequest( IdServiceRequest inResponseTo ) {
	    super( inResponseTo );
	    requestId = inResponseTo.requestId;
	}
	
    /**
     * Ids start at the current time in ms and then count up by one per request, so ids from a
     * restarted process are unlikely to repeat earlier ones.
     */
    private static long requestIdNext = CRMTime.getCurrentMillis();
    /**
     * Synchronized so that concurrent constructors never receive the same id.
     */
    private static synchronized long createRequestId() {
	return requestIdNext++;
    }
    
    @Override
	public String toString() {
	return "IdServiceRequest { "
	    + super.toString()
	    + "; requestId = " + requestId
	    + '}';
    }
    /**
     * Is true if request IDs equal.
     */
    public boolean qualified(Object o) {
	// The argument is cast without a check, so passing anything other than an IdServiceRequest
	// throws ClassCastException.
	if ( getRequestId() == ((IdServiceRequest)o).getRequestId() )
	    return true;
	return false;
    }
}
