/*
 * Sends requests to other servers without choosing a target. Each added instance gets a client
 * connection pool under one shared multiple-connection pool manager. A request takes whatever
 * connection the manager hands out, rather than looking up a particular instance. Per-instance
 * connectors are still kept in the inherited target list so servers can be found and removed
 * later.
 */
package com.soltedex.connect.server.service;

import com.solritra.common.net.connection.PersistentMultipleConnectionManager;
import com.solritra.common.net.connection.SocketConnector;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.connection.ClientConnection;
import com.soltedex.connect.server.connection.ClientConnectionPool;

public class NonRoutingRequestor extends MultipleServiceInstance
                                        implements ServiceConnector,
                                                   ServiceRequestor
{
    private boolean shutdownInProgress = false;

    PersistentMultipleConnectionManager poolManager = new PersistentMultipleConnectionManager();

    // used by services to send requests to other servers

    public void start()
    {
    }

    public ServiceInstance getServiceInstance()
    {
        return null;
    }
    
    public synchronized void stop()
    {
        Debug.kcassert(false);
    }

    /**
     * The socket builder is created only when the instance has none yet, so an instance added
     * again reuses the first one.
     */
    public void addServer(ServiceInstance si)
    {
        // add SocketBuilder here so we only figure it out once
        if (si.getSocketBuilder() == null)
        {
            SocketConnector connector = new SocketConnector(si);
            si.setSocketBuilder(connector);
        }
        
        ClientConnectionPool pool = new ClientConnectionPool(poolManager,si);
        poolManager.addConnectionPool(pool);

        poolManager.startupPool();

        super.addServiceConnector(new SingleInstanceConnector(pool,si));

        Debug.SV.println("Added server to=" + si);
    }

    public synchronized void removeServer(ServiceInstance si)
    {
        SingleInstanceConnector sc = (SingleInstanceConnector) lookupServiceConnector(si);

        sc.removeServer(si);
        super.removeServiceConnector(sc);

        poolManager.shutdownPool(si);

        Debug.SV.println("Removed server to=" + si);
    }
    
    public boolean request(ServiceRequest request)
    {
        return(request(request, true));
    }

    public boolean requestNoWait(ServiceRequest request)
    {
        return(request(request, false));
    }

    /**
     * Keeps fetching connections from the pool manager, passing fWait through, until one send
     * succeeds. Each failed send is logged. The result is false only once the manager returns no
     * more connections.
     */
    public boolean request(ServiceRequest request, boolean fWait)
    {
            ClientConnection conn;

            for(   conn = (ClientConnection)poolManager.fetchConnection(fWait, false)
                   ;conn != null
                   ;conn = (ClientConnection)poolManager.fetchConnection(fWait, false))
            {
                if(conn.send(request) == true)
                {
                    return(true);
                }
                else
                {
                    Debug.CNV.println("request failed for " + super.toString());
                }
            }

        return(false);
    }
}
