package com.soltedex.connect.server.service.reliable;

import com.solritra.common.lib.CRMTime;
import com.soltedex.connect.common.lib.Debug;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Utility class for managing reliable requests and their sender's response.
 * A request is identified by its request ID.
 *
 */
public abstract class ReliableServiceRequest
    extends IdServiceRequest
    implements Cloneable
{
    // Transient fields are local to a host and are not transported during
    // serialization.
	
    /**
     * At what time the request was deserialized.
     */
    private transient long			   msReceived = 0;
    
    /** defines when the request is to be resent */
    private transient long			   msResendTime = 0;
    
    /** the acknowledgement for this request */
    private transient ReliableServiceResponse  response = null;


    /**
     * Sets the resend time for this request.
     * @param ms resend time in ms
     */
    public void setResendTime(long ms) { msResendTime = ms; }
    
    /**
     * Returns the resend time for this request.
     */
    public long getResendTime() { return msResendTime; }
    



    /**
     * True if this request was received through deserialization.
     */
    public boolean wasInputSerialized() { return msReceived > 0; }
    
    /**
     * Acknowledgement of an operation.  Stores the response and notifies a
     * waiting thread.
     * 
     * @param response the response
     */
    void acknowledged( ReliableServiceResponse response ) {
	Debug.RSV.println( "ReliableServiceRequest ACKNOWLEDGED: "
			   + "request = " + this
			   + "; response = " + response );
	Debug.kcassert( this.getRequestId() == response.getRequestId() );
	synchronized (this) {
	    this.response = response;
	    this.notify();
	}
    }
    
    /**
     * By default an acknowledged request is finished; subclasses can return false to keep it
     * listed and checked again each resend interval.
     */
    protected boolean done() { return true; }
    
    /**
     * Clone *this.
     *
     * @return 
     */
    public Object clone()
    {
    	try {
    	    // The clone is shallow, so it shares the response reference and the resend time with
    	    // the original.
    	    return super.clone();
    	} catch (CloneNotSupportedException e) {
    	    // can't happen
    	    Debug.kcassert(false, "Must be Cloneable");
    	    return null;
    	}
    }

	
    /**
     * Returns true if the request was acknowledged.
     */
    boolean isAcknowledged() {
	return response != null;
    }

    /**
    * Waits for and returns the response for this request.
    * 
    * @return response
    */
    synchronized ReliableServiceResponse waitForResponse() {
	// Loops over wait() so that an interrupt or a spurious wakeup never returns a null response.
	while (! isAcknowledged()) { 
	    try { wait(); } catch (InterruptedException ex) {}
	}
	return response;
    }
    
    /**
     * Initialization to be done when object is deserialized.
     * Records the time the request was received.
     * 
     * @throws IOException
     * @throws ClassNotFoundException
     */
    private void readObject( ObjectInputStream in )
    	throws IOException, ClassNotFoundException
    {
    	in.defaultReadObject();
    	// Received time is recorded only on the receiving host, so it is nonzero only for
    	// deserialized copies.
    	msReceived = CRMTime.getCurrentMillis();
    }
    @Override
	public String toString() {
	return "ReliableServiceRequest { "
	    + super.toString()
	    + "; "
 	    + "msReceived = " + msReceived
	    + " } ";
    }


} // ReliableServiceRequest
