/*
 * Immutable host, node and VM id triple that identifies one VM, produced by
 * DumpClientSet.getAllVMLocations.
 */
package com.soltedex.connect.common.dump;

public class VMLocation
{
    private int vmId;

    private int nodeId;

    private String hostName;

    public VMLocation(String hostName, int nodeId, int vmId)
    {
        this.hostName = hostName;
        this.nodeId = nodeId;
        this.vmId = vmId;
    }

    public int getVmId()
    {
        return vmId;
    }

    public int getNodeId()
    {
        return nodeId;
    }

    public String getHostName()
    {
        return hostName;
    }

    /**
     * Overloads rather than overrides Object.equals, so collections and callers holding an Object
     * reference do not use it; the host name comparison ignores case.
     */
    public boolean equals(VMLocation vmlocation)
    {
        boolean rc = false;
        if (hostName.equalsIgnoreCase(vmlocation.hostName) &&
                nodeId == vmlocation.nodeId && vmId == vmlocation.vmId)
        {
            rc = true;
        }
        return rc;
    }
}
