/*
 * Carries a server's acknowledgement back to the client: the version of the request it answers and
 * the node and VM ids of both ends, with no payload. The server's response requestor routes it by
 * the destination ids, and the client's handler stores the version under the source ids.
 */
package com.soltedex.connect.server.service.versioned;

import com.soltedex.connect.server.service.ServiceRequest;

final class VersionedServiceResponse
 extends ServiceRequest implements Cloneable {
    public final Long version;

    public final int sourceNodeId;

    public final int sourceVMId;

    public final int destinationNodeId;

    public final int destinationVMId;


    public VersionedServiceResponse(Long version, int sourceNodeId,
                                    int sourceVMId, int destinationNodeId,
                                    int destinationVMId) {
        this.version = version;
        this.sourceNodeId = sourceNodeId;
        this.sourceVMId = sourceVMId;
        this.destinationNodeId = destinationNodeId;
        this.destinationVMId = destinationVMId;
    }


    /**
     * Shallow copy through Object.clone; the catch cannot fire because the class implements
     * Cloneable.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException exCNS) {
            throw new InternalError();
        }
    }


    /**
     * Two acknowledgements are equal when they carry the same version between the same source and
     * destination VMs.
     */
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj instanceof VersionedServiceResponse) {
            VersionedServiceResponse other = (VersionedServiceResponse)obj;
            return sourceNodeId == other.sourceNodeId &&
                   sourceVMId == other.sourceVMId &&
                   destinationNodeId == other.destinationNodeId &&
                   destinationVMId == other.destinationVMId &&
                   version.equals(other.version);
        }
        return false;
    }


    /**
     * Sums the fields equals compares; swapped ids such as source 1, 2 and source 2, 1 collide.
     */
    public int hashCode() {
        return sourceNodeId+sourceVMId+destinationNodeId+destinationVMId+
            version.intValue();
    }


    public String toString() {
        return VersionedServiceResponse.class.getName()+"[version="+version+",sourceNodeId="+sourceNodeId+",sourceVMId="+sourceVMId+",destinationNodeId="+destinationNodeId+",destinationVMId="+destinationVMId+"]";
    }
}
