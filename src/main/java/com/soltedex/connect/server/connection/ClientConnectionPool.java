package com.soltedex.connect.server.connection;

import com.solritra.common.net.connection.PersistentConnectionManager;
import com.solritra.common.net.connection.SimpleConnectionPool;
import com.solritra.common.net.connection.SocketConnection;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.TargetIdentifier;
import com.soltedex.connect.server.service.CRMServices;
import com.soltedex.connect.server.service.Service;
import com.soltedex.connect.server.service.ServiceInstance;

import java.net.Socket;

/**
 * Pool of client connections to a service instance.
 */

public class ClientConnectionPool extends SimpleConnectionPool {

	private String svcName;
	Service service;
	
    public ClientConnectionPool(PersistentConnectionManager manager, ServiceInstance location) {
    	super(manager, location);
    	// The service must be registered under this name; the constructor asserts on a failed
    	// lookup.
    	svcName = location.getServiceName();
    	service = CRMServices.lookupService(svcName);
    	Debug.kcassert(service != null, "Can't get service: " + svcName);
    }
    
    /**
     * Checks all connections for validity before dispensing them.  This prevents
     * the consumer of the connection from trying to send over a stale connection,
     * which would result in an exception without being able to retry.
     * 
     * Returns a SocketConnection (as specified by our base class, without
	 * implying our constructor can handle a SocketConnection; in fact, we
     * assume a ClientConnection was passed to us earlier).
     */
    public SocketConnection fetchConnection() {	
		ClientConnection conn;
		// Dead connections are released and the loop tries again, so a caller gets either a live
		// connection or null once the pool is empty, never a stale one.
		while (true) {
			// The pool's connections must be ClientConnection instances, as addConnection creates;
			// anything else fails this cast.
			conn = (ClientConnection) super.fetchConnection(false);	
			if (conn == null) {
				Debug.CNV.println("Pool; no live connection for " + getTarget());
				return null;
			}
			if (conn.isAlive()) {
            	Debug.CNV.println("Pool; fetched live connection for " + getTarget());
				return conn;
			}
			conn.releaseConnection(null);
        	Debug.CNV.println("Pool; timed out a connection for " + 
        			getTarget() + " remaining=" + getConnectionCount());
		}
    }

    /**
     * Adds a connection to this connection pool.
	 * The service name is sent on the socket, so that the server-side
	 * can customize the connection if it wishes.
     */
    @Override
    public boolean addConnection(SocketConnection sconn, boolean encrypted) {

    	Debug.CNV.println("Pool; adding connection for " + getTarget());
       	ClientConnection conn = new ClientConnection(svcName, sconn);
        // Expiration is enabled only for targets across a firewall.
        conn.setConnectionExpiration(getTarget().isAcrossFirewall());
        
        Socket s = conn.getSocket();
        boolean isCiphered = (s instanceof CipherSocket);
        
        // The service name and whether the socket is a CipherSocket are sent first, so the server
        // can set up its side before any request arrives.
        if (!conn.send(new TargetIdentifier(svcName, isCiphered))) {
        	Debug.CN.println("Pool; failed sending target for " + getTarget());
        	// A connection whose identifier could not be sent is never added to the pool and the
        	// service's count is not raised.
        	return false;
        }
     	Debug.CNV.println("Pool; connection added for " + getTarget());
        super.addConnection(conn, encrypted);
        // Every add here raises the service count and every release lowers it, so the two must
        // stay paired.
        service.incrementConnectionCount();
        return true;
    }

    @Override
    public void releaseConnection(SocketConnection sconn) {
		super.releaseConnection(sconn);
		service.decrementConnectionCount();
	 	Debug.CNV.println("Pool; released connection for " + getTarget());
    }
}
