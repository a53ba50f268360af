/*
 * Base VM filter: it accepts a VM when DumpClient maps its VM id to a nonzero port, and is the
 * default in DumpClientSet.
 */
package com.soltedex.connect.common.dump;

public class VMFilter
{
    public boolean acceptVM(VMLocation vmlocation)
    {
        return (DumpClient.getPortFromVmId(vmlocation.getVmId()) != 0);
    }
}
