/*
 * Heartbeat request stamped with the vmid of the sending process, which is read from NodeVM at
 * construction.
 */
package com.soltedex.connect.server.monitor;

import com.soltedex.connect.common.lib.NodeVM;
import com.soltedex.connect.server.service.ServiceRequest;

import java.io.Serializable;

public final class NewHeartbeat
    extends ServiceRequest
    implements Serializable, Cloneable
{
    private final int vmid;
    
    public NewHeartbeat()
    {
        super("NewHeartbeat");
        this.vmid = NodeVM.getInstance().getVmId();
    }

    public int getVMId()
    {
        return vmid;
    }

    public String toString()
    {
        return NewHeartbeat.class.getName() + "[vmid=" + vmid + "]";
    }

    /**
     * Because this class implements Cloneable, a CloneNotSupportedException is rethrown as an
     * InternalError.
     */
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch(CloneNotSupportedException exCNS)
        {
            throw new InternalError();
        }
    }
}
