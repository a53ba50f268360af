package com.soltedex.connect.server.service;

import com.solritra.common.net.connection.ConnectionNotifiable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.lib.ServerConfig;

/**
 * SingleInstanceConnector
 * 
 * This is an implementation of the ServiceConnector that cannot handle multiple 
 * service instances.
 */
public class SingleInstanceConnector implements ServiceConnector
{
	private ConnectionNotifiable  owner;
	private ServiceInstance       serviceInstance;

	public SingleInstanceConnector(ConnectionNotifiable owner, ServiceInstance si)
	{
		this.owner = owner;
		this.serviceInstance = si;
        // Without multiple-VM mode the instance is kept but no notification target is set on its
        // socket builder.
        if (!ServerConfig.fEnableMultipleVM) 
            return;
        
        addServer(si);
        
	}
    
	/**
	 * There is only one service instance
	 */
	public ServiceInstance getServiceInstance()
	{
        return this.serviceInstance;
	}
    
	public synchronized void addServer(ServiceInstance si)
	{
        // Accepts only the instance given at construction, matched by host, node id and VM id.
        Debug.kcassert(this.serviceInstance.equals(si));
        serviceInstance.getSocketBuilder().setNotificationTarget(owner);
	}
    
	public synchronized void removeServer(ServiceInstance si)
	{
        Debug.kcassert(this.serviceInstance.equals(si));
        serviceInstance.getSocketBuilder().shutdown();
	}
	
	/**
	 * Nothing to start for a single instance connector.
	 */
	public void start() {}
	
	private boolean shutdownInProgress = false;
    
	/**
	 * Only sets the flag; the socket builder is not shut down here.
	 */
	public void stop() { shutdownInProgress = true; }
	
} // class SingleInstanceConnector
