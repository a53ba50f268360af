/*
 * A service request that carries the node id and VM id it is aimed at. By default these come from
 * the current process's NodeVM identity; they can also be copied from another routed request or
 * from a service instance. The target can be changed later, and an instance matches only when both
 * ids are equal.
 */
package com.soltedex.connect.server.service;

import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.NodeVM;

public class RoutedServiceRequest extends ServiceRequest
{
    private int nodeId;
    private int vmId;

    protected final int getNodeId()
    {
        return nodeId;
    }

    protected final int getVmId()
    {
        return vmId;
    }

    protected RoutedServiceRequest()
    {
        this(NodeVM.getInstance().getNodeId(), NodeVM.getInstance().getVmId());
    }

    protected RoutedServiceRequest(RoutedServiceRequest inRe)
    {
        this(inRe.getNodeId(),inRe.getVmId());
    }
    
    protected RoutedServiceRequest(ServiceInstance si)
    {
        this(si.getNodeId(),si.getVmId());
    }
        
    private RoutedServiceRequest(int nodeId, int vmId)
    {
        this.nodeId = nodeId;
        this.vmId = vmId;
    }

    /**
     * Retargets the request to the given instance by overwriting both ids; the instance must not
     * be null.
     */
    public void setServiceProvider(ServiceInstance serviceInstance)
    {
        Debug.kcassert(serviceInstance != null);
        
        nodeId = serviceInstance.getNodeId();
        vmId = serviceInstance.getVmId();
    }

    /**
     * Both ids must be equal; for example, the same node with a different VM id does not match.
     */
    public boolean matches(ServiceInstance serviceInstance)
    {
        return (serviceInstance.getNodeId() == getNodeId()
                && serviceInstance.getVmId() == getVmId());
    }

    public String toString()
    {
        return ("RoutedServiceRequest"
                + " { " + super.toString() + "; "
                + "nodeId = " + getNodeId()
                + "; "
                + "vmId = " + getVmId()
                + '}');
    }
}
