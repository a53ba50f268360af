package com.soltedex.connect.server.service.reliable;

import com.solritra.common.lib.List;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.vc.RequestResendIntervalSeconds;
import com.soltedex.connect.server.lib.CRMThread;
import com.soltedex.connect.server.service.CRMServices;
import com.soltedex.connect.server.service.ServiceHandler;
import com.soltedex.connect.server.service.ServiceRequest;

/**
 * The client side of a reliable transmission of messages.  Requests are kept
 * in an unacknowledged list until their responses arrive, and any request not
 * yet acknowledged is resent after a configurable interval of time.
 *
 */
public final class ReliableClient
    extends ReliableService
    implements ServiceHandler
{
    /**
     * Holds requests in resend order: the head is always the next one due, because each request
     * handled is moved to the tail with a later resend time.
     */
    private List unackedList = new List();

    /**
     * Constructor to take string name parameter.
     * @param name
     */
    public ReliableClient(String name)
    {
	super(name);

	CRMServices.startRequesting( getRequestService() );
	CRMServices.startProviding( getResponseService(), this );

	// resend unacknowledged requests in a separate thread
	new CRMThread() {
	    public void execute() {

		// The resend thread runs for the life of the process; it holds the list lock only while
		// choosing a request and sends outside it.
		while (true) {

		    ReliableServiceRequest requestClone = null;
		    synchronized (unackedList) {

			for ( ReliableServiceRequest request = (ReliableServiceRequest)
				  unackedList.getListHead();
			      // Find the first request which we will resend.
			      true;
			      request = (ReliableServiceRequest)
			          unackedList.getListHead() ) {

			    if (request == null) {
				try {
				    // Sleeps on an empty list until request() inserts an entry and calls
				    // notifyAll.
				    unackedList.wait();
				} catch (InterruptedException e) {}
				continue;
			    }

			    long curTime  = System.currentTimeMillis();

			    long execTime = request.getResendTime();
			    // request() always sets a resend time before inserting, so 0 here means the entry
			    // bypassed request().
			    Debug.kcassert( execTime != 0 );
			    
			    // Was acknowledged before resend time? Remove from list.
			    // Not acknowledged and time hasn't elapsed ?
			    //    Wait the difference.
			    // Time has elapsed?  Clone the request and wait
			    // for it to be acknowledged.
			    if (request.isAcknowledged()) {
				if (request.done())
				    unackedList.remove( request );
				else if (execTime <= curTime) {
				    // acknowledged but not done: check again
				    // after the resend interval
				    request.setResendTime(
                curTime + RequestResendIntervalSeconds.getInstance().getMillis());
				    // Moving the entry to the tail lets the entries behind it be examined first.
				    unackedList.moveToTail( request );
				} else {
				    // acknowledged but not done and not yet due:
				    // wait until its check time
				    try {
					unackedList.wait(execTime - curTime);
				    } catch (InterruptedException e) {}
				}
			    } else if (execTime <= curTime) {
				// hasn't been acknowledged, but is ready to
				// be resent?  clone it
				request.setResendTime(
                curTime + RequestResendIntervalSeconds.getInstance().getMillis());
				// The clone is sent instead of the listed object, so the send happens outside the
				// lock while the original keeps its acknowledgement state in the list.
				requestClone = (ReliableServiceRequest)
				    request.clone();
				unackedList.moveToTail( request );
				break;
			    } else {
				// hasn't been acknowledged, is not ready to
				// be resent?  wait for the right time to
				// resend it
				long deltaTime   =  (execTime - curTime);
				try {
				    // The wait is bounded by the time until the head is due; it ends early when a
				    // new request or an acknowledgement notifies the list.
				    unackedList.wait(deltaTime);
				} catch (InterruptedException e) {}
			    }
			} // for ( ... loop waiting for a resend
		    } // synchronized (unackedList)
		    // A failed send is only logged; the request stays in the list and is retried after
		    // another resend interval.
		    if (! getRequestService().requestNoWait( requestClone ))
			Debug.RS.println( "Service \""
			    + getRequestService() + "\""
			    + " unavailable.  Retrying later." );
		} // while (true)
	    } // execute()
	}.start(); // new CRMThread ...
    } // ReliableClient( name )
    
    
    
    /**
     * Request with the operation to be performed.
     * Insert new request into unacked list and wake up our thread.
     */
    public void request( ReliableServiceRequest request )
    {
	synchronized( unackedList ) {
	    // Set current time
	    request.setResendTime( System.currentTimeMillis() );
	    // A resend time of now makes the new request due at once, so the first send goes through
	    // the resend thread.
	    unackedList.insert( request );
            unackedList.notifyAll();
	}
    }
    
    /**
     * Request with the operation performed returned.
     * Waits until the request has been acknowledged.
     * @param req action request
     * @return return value from operation
     */
    public ReliableServiceResponse requestResponse(ReliableServiceRequest req) {
    	request(req);
    	// Blocks the caller indefinitely until handle() delivers a matching response.
    	return req.waitForResponse();
    }
    
    /**
     * Handler for ReliableServiceResponse.  Find the corresponding
     * ReliableServiceRequest and marks it as being acknowledged.  Waiting
     * threads will notice this; running threads will ignore it.
     * @param request
     */
    public void handle( ServiceRequest request )
    {
	Debug.RSV.println(
	    "ReliableServiceRequestor.handle() RECEIVED RESPONSE = " + request );
	// Responses are expected only on this client's response service thread.
	Debug.kcassert(
	    CRMThread.current().getCurrentService().equals( 
	        getResponseService().toString() ) );
	ReliableServiceResponse response = (ReliableServiceResponse)request;
	synchronized (unackedList) {
	    // Locate the acknowledged request by its requestId.
	    // If it was not found, then just ignore the acknowledgement.
	    ReliableServiceRequest orig =
		(ReliableServiceRequest)unackedList.getQualified(response);
	    if (orig != null) { 
		orig.acknowledged( response );
	    } else {
		// we received acknowledgement of something we didn't remember?
		Debug.RS.println( toString()
			+ " ignoring acknowledgement " + request );
	    }
	}
    }



} // ReliableClient
