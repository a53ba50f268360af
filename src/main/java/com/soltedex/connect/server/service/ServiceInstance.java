package com.soltedex.connect.server.service;

import com.solritra.common.net.connection.HostPort;
import com.soltedex.connect.common.config.NodeConfig;
import com.soltedex.connect.common.lib.NodeVM;
import com.soltedex.connect.server.connection.CipherSocket;
import com.soltedex.connect.server.lib.ServerConfig;

import java.io.IOException;
import java.net.Socket;

/**
 * Abstracts a service.
 * There will be one ServiceInstance for each local service, and one for
 * every service this VM can send requests to.
 */
public class ServiceInstance extends HostPort
{
    private long                     nodeId;
    private long                     vmId;
    /**
     * Zero until setUniqueId is called; the constructor does not set it.
     */
    private int				         uniqueId;
    private String                   serviceName;
    private int                      maxConnections;
    
    public ServiceInstance(String nodeName, long nodeId, long vmId, 
			   int port, String serviceName, int maxConnections)
    {
        super(nodeName, port);
        this.nodeId = nodeId;
        this.vmId = vmId;
        this.serviceName = serviceName;
        this.maxConnections = maxConnections;
    }
    
    public String getNodeName()
    {
        return super.getHost();
    }
    
    /**
     * Narrows the long node id to int, so ids outside the int range lose their high bits. getVmId
     * does the same.
     */
    public int getNodeId()
    {
        return (int)nodeId;
    }
    
    public int getVmId()
    {
        return (int)vmId;
    }

    public String getServiceName()
    {
        return serviceName;
    }

    public void setUniqueId(int uniqid) {
    	uniqueId = uniqid;
    }
    
    public int getUniqueId() {
    	return uniqueId;
    }
    
    public int getMaxConnections()
    {
        return maxConnections;
    }
    
    public void setMaxConnections(int maxc)
    {
        maxConnections = maxc;
    }
    
    public String toString()
    {
        return super.toString() + " (n" + nodeId + "v" + vmId + ") "+ "--" + serviceName;
    }

    /**
     * Compares host, node id and VM id only, so instances differing just in port or service name
     * are equal here.
     */
    public boolean equals(ServiceInstance si) {
    
	return (getHost().equals(si.getHost()) && nodeId ==  si.nodeId && vmId == si.vmId);

    }
    /**
     * Indicates whether the node we are connecting with is across a firewall,
     * judged by comparing the firewall setting of the local node with that of
     * the configured remote node.
     * 
     * @return true if the remote node is on the other side of the firewall,
     *         false if it is the local node, unknown, or on the same side.
     */
    public boolean isAcrossFirewall() {
    	// The local node is never across the firewall; a remote node not found by lookupNode
    	// counts as the same side.
    	if (getHost().equals(NodeVM.getInstance().getNodeName())) {
    		return false;
    	} else if (NodeConfig.lookupNode(getHost()) != null && 
    			NodeConfig.getLocalNode().isOutsideFirewall() != 
    			NodeConfig.lookupNode(getHost()).isOutsideFirewall()) {
    				return true;
    		}else {
    			return false;
    		}
    	}

    
    /**
     * Return a connection, encrypted if the server configuration requires it.
     * 
     * @return a connection.
     *  
     */
    public Socket connect() throws IOException
    {
        Socket s = null;

        // Cipher settings are read from ServerConfig on every connect, not fixed when the instance
        // is built.
        if(ServerConfig.instance().isCipherRequired())
            s = new CipherSocket(getHost(),getPort(),
                                      ServerConfig.instance().getCipherAlgorithm(),
                                      ServerConfig.instance().getSecretKey(),
                                      ServerConfig.instance().getParameterSpec(),
                                      ServerConfig.instance().isBCProviderAvailable());
        else
            s = super.connect();

        // Applies to both socket kinds: close may block up to 5 seconds while unsent data is
        // flushed.
        s.setSoLinger(true,5);
        return s;
    }

} // class ServiceInstance
