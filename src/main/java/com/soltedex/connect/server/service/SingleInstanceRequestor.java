package com.soltedex.connect.server.service;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.net.connection.PersistentConnectionManager;
import com.solritra.common.net.connection.SocketConnector;
import com.soltedex.connect.common.config.ServiceConfig;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.connection.ClientConnection;
import com.soltedex.connect.server.connection.ClientConnectionPool;
import com.soltedex.connect.server.lib.ServerConfig;

/**
 * Holds at most one server at a time, with a single connection pool for it; pool and
 * serviceInstance are set together by addServer and cleared together by removeServer.
 */
public class SingleInstanceRequestor
extends CRMObject
implements ServiceConnector, ServiceRequestor
{
    PersistentConnectionManager poolManager =
	new PersistentConnectionManager();
    ClientConnectionPool        pool        = null;
    ServiceInstance             serviceInstance = null;
    
    public SingleInstanceRequestor() {
    	
    }
    
    /**
     * Adds the given server only when multiple VMs are enabled.
     */
    public SingleInstanceRequestor(ServiceInstance inst)
    {
        // When multiple VMs are disabled, the instance is never recorded, so serviceInstance stays
        // null and stop() does nothing.
        if (! ServerConfig.fEnableMultipleVM) return;
        addServer( inst );
    }
    
    /* (non-Javadoc)
     * @see com.soltedex.connect.server.service.ServiceRequestor#getServiceInstance()
     */
    public ServiceInstance getServiceInstance() {
        return serviceInstance;
    }

    /**
     * Does nothing; the pool is started when a server is added.
     */
    public void start() {

    }
    
    /**
     * On config, modify the max connections for service instance.
     */
    public void reconfigure( ServiceConfig sc ) {
        // Only an existing instance whose limit actually differs is updated, so a reconfigure with
        // an unchanged value logs nothing.
        if (serviceInstance != null
            &&  serviceInstance.getMaxConnections() != sc.getMaxConnections()) {
            Debug.SV.println( sc.getName() + " changed: "
                              + "max connections to "
                              + sc.getMaxConnections() );
            serviceInstance.setMaxConnections( sc.getMaxConnections() );
        }
    }

    /**
     * Removes the current server, which shuts down the poolManager.
     */
    public synchronized void stop() {
        if (serviceInstance != null)
            removeServer( serviceInstance );
    }
    
    public void addServer( ServiceInstance inst )
    {
        // A second addServer without a removeServer in between trips these asserts, since one
        // requestor owns only one pool.
        Debug.kcassert( pool == null );
        Debug.kcassert( serviceInstance == null );
        
        serviceInstance = inst;
        // A socket builder already set on the instance is kept; a SocketConnector is created only
        // when none exists.
        if (inst.getSocketBuilder() == null) {
            SocketConnector	connector = new SocketConnector( inst );
            inst.setSocketBuilder( connector );
        }
        
        pool = new ClientConnectionPool( poolManager, serviceInstance );
        poolManager.addConnectionPool( pool );
        // The pool is registered with the manager before startup so that startupPool has it to
        // open.
        poolManager.startupPool();
        Debug.SV.println( "Added server to=" + serviceInstance );
    }

    public synchronized void removeServer( ServiceInstance inst )
    {
        // Only the instance that was added may be removed; it is matched by node and VM id, not by
        // object identity.
        Debug.kcassert( pool != null );
        Debug.kcassert( inst.getNodeId() == serviceInstance.getNodeId() );
        Debug.kcassert( inst.getVmId()   == serviceInstance.getVmId() );

        // The pool is shut down before the fields are cleared, so a later addServer starts from
        // pool == null.
        poolManager.shutdownPool();
		pool = null;
        serviceInstance = null;
        Debug.SV.println( "Removed server to=" + inst );
    }

    /**
     * Send the message to the target receiver.
     * Gets a connection from the poolManager, waiting for one if none is
     * available.  Returns true if the request was sent.
     */
    public boolean request( ServiceRequest request ) {
	return request( request, true );
    }

    /**
     * Attempts to get a connection.  Sends request if gets a connection.
     * Returns true if successful.
     */
    public boolean requestNoWait( ServiceRequest request ) {
	return request( request, false );
    }
    
    /**
     * Attempts to get a connection.
     * Returns true if successful.
     */
    public boolean request( ServiceRequest request, boolean fWait ) {
	// Each connection that fails to send is dropped and the next one fetched; the loop ends on the
	// first success or when fetchConnection returns null.
	for ( ClientConnection conn =
		  (ClientConnection)poolManager.fetchConnection(fWait,false);
	      conn != null;
	      conn = (ClientConnection)poolManager.fetchConnection(fWait,false)) {
	    if (conn.send( request ))
		return true;
	    Debug.CNV.println( "request failed for " + super.toString() );
	}
	// Reached only when no connection could send, either because none were available or because
	// every fetched one failed.
	Debug.CNV.println( "request failed: "
			   + "serviceInstance=" + serviceInstance
			   + " no connection exists" );
	return false;
    }
    
}
