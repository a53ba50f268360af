/*
 * Spreads one public service over several server instances. Each instance gets its own client
 * connection pool, and all pools sit under one shared firewall-aware pool manager. addServer
 * builds, registers and starts a pool, then records a per-instance connector in the inherited
 * target list. removeServer undoes those same steps in reverse order. The notification owner given
 * to the constructor is what the pool manager reports connection events to.
 */
package com.soltedex.connect.server.service;

import com.solritra.common.net.connection.ConnectionNotifiable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.connection.ClientConnectionPool;
import com.soltedex.connect.server.connection.PersistentFirewallConnectionManager;

public class MultipleInstanceConnector extends MultipleServiceInstance
                                          implements ServiceConnector

{
    private ConnectionNotifiable owner;
    PersistentFirewallConnectionManager poolManager;

    public MultipleInstanceConnector(ConnectionNotifiable owner)
    {
        this.owner = owner;
        poolManager = new PersistentFirewallConnectionManager(owner);
    }

    public ServiceInstance getServiceInstance()
    {
        return null;
    }

    /**
     * The pool is added to the manager and started before it is wrapped. This means the connector
     * placed in the target list already has a live pool behind it.
     */
    public synchronized void addServer(ServiceInstance si)
    {
        ClientConnectionPool pool = new ClientConnectionPool(poolManager,si);
        poolManager.addConnectionPool(pool);
        
        poolManager.startupPool();

        super.addServiceConnector(new SingleInstanceConnector(pool,si));
    }

    /**
     * Teardown runs in reverse: the instance's connector drops the server, then it leaves the
     * target list, and only then is its pool shut down. The instance must have been added earlier,
     * or the assertion fires.
     */
    public synchronized void removeServer(ServiceInstance si)
    {
        SingleInstanceConnector sc
            = (SingleInstanceConnector) lookupServiceConnector(si);

        Debug.kcassert(sc != null);

        sc.removeServer(si);
        super.removeServiceConnector(sc);

        poolManager.shutdownPool(si);
    }

//  not needed
    public void start()
    {
    }

    private boolean shutdownInProgress = false;
    public void stop()
    {
        shutdownInProgress = true;
    }
}
