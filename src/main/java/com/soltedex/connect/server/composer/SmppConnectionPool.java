package com.soltedex.connect.server.composer;

import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;
import com.solritra.common.net.connection.HostPort;
import com.solritra.common.net.connection.SimpleConnectionPool;
import com.solritra.common.net.connection.SocketConnection;

import java.util.Date;

public class SmppConnectionPool extends SimpleConnectionPool {
	
	//
	// Constructors
	//

    /**
     * SmppConnectionPool allows a SmppConnectionManager to connect to a particular
     * SMPP host<br>.
     * @param manager The connection manager to whom this pool belongs.
     * @param location The host to which this pool connects to (in this case is a specific SMPP host).
     */
	public SmppConnectionPool(SmppConnectionManager manager, HostPort location) 
	{
        super(manager, location);	
	}

	//this function is called from its super pool class to so it can add its connections to the pool
	/* 
	 * (non-Javadoc)
	 * @see com.solritra.common.net.connection.SimpleConnectionPool#addConnection(com.solritra.common.net.connection.SocketConnection, boolean)
	 */
    @Override
    public boolean addConnection(SocketConnection sconn, boolean encrypted) {
    	//this could be receiver or sender connection
        SmppConnectionManager mgr = (SmppConnectionManager)getManager();
    	// One pool serves either kind; the manager's receiver flag decides which bind runs.
    	if(mgr.isReceiver())
    		return addReceiverConnection(sconn);
		// Create an SmppConnection object.
		SmppConnection conn = new SmppConnection(sconn, mgr);
        // Try to bind the SMPP connection.
        
        if (conn.connect() != 0) {
            // The error text is read before close(), which may reset the connection's state.
            String errorMsg = conn.getLastError();
            // Close up the old SMPP connection
            conn.close();
            // A failed bind still returns true, so the socket counts as used and is not given to
            // another caller.
            new CRMError(ErrorTypes.SMPP_SEND_FAILURE, new Exception(errorMsg)).escalate();
            
        } else {
            // This one is bound, so let the super have the fun
            super.addConnection(conn, encrypted);
        }
        // Always return true since we've used it up
        return true;
    }  
    
    
    private boolean addReceiverConnection(SocketConnection sconn)
    {
        SmppReceiverConnection conn = null;
        // Create an SmppConnection object.
        SmppConnectionManager mgr = (SmppConnectionManager)getManager();
        conn = new SmppReceiverConnection(sconn, mgr);

        // Try to bind the SMPP connection.
        if (conn.connect() != 0) {
            String errorMsg = conn.getLastError();
            // Close up the old SMPP connection
            conn.close();
            // Code 1032 marks failed receiver binds, kept apart from sender failures reported as
            // 1030.
            new CRMError(ErrorTypes.SMPP_RECEIVER_BIND_FAILURE, new Exception(errorMsg)).escalate();
            
        } else {
            // This one is bound, so let the super have the fun
            super.addConnection(conn, false);
        }
        // Always return true since we've used it up
        return true;
    }
	
	
	public boolean establishConnection(boolean encrypted)
	{
		//get the total number of connections of all pools of this manager
		int conCurr=super.getConnectionCount();
		//if the current number of connections of this pool is >= max connection supported
		//then just return to the main loop , no need to create another connection
		SmppConnectionManager mgr=(SmppConnectionManager)super.getManager();
		// Returning true at the limit tells the caller this is not a failure, so no retry or error
		// follows. With a maximum of 4 and 4 open, no socket is made.
		if (conCurr >= mgr.getMaxConnections())
			return true;
		return super.getTarget().getSocketBuilder().createSocket(encrypted);//let creator create socket specific to server
		
	}

	
	
	/**
	 * Matches getUpdatedTime, which moves only when updateTarget found a change that needs new
	 * binds.
	 */
	public Date getPropertyUpdateTime()
	{
		SmppConnectionManager mgr=(SmppConnectionManager)this.getManager();
		return mgr.getUpdatedTime();
	}
	

}
