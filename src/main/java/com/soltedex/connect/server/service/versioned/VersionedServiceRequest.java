/*
 * Wraps one payload request with its version and the node and VM ids of sender and addressee. The
 * client builds one per server VM, its matcher routes it by the destination ids, and the server
 * runs the payload only for a newer version before replying through createResponse.
 */
package com.soltedex.connect.server.service.versioned;

import com.soltedex.connect.server.service.ServiceRequest;

final class VersionedServiceRequest
 extends ServiceRequest implements Cloneable {
    public final ServiceRequest request;

    public final Long version;

    public final int sourceNodeId;

    public final int sourceVMId;

    public final int destinationNodeId;

    public final int destinationVMId;


    public VersionedServiceRequest(ServiceRequest request, Long version,
                                   int sourceNodeId, int sourceVMId,
                                   int destinationNodeId, int destinationVMId) {
        this.request = request;
        this.version = version;
        this.sourceNodeId = sourceNodeId;
        this.sourceVMId = sourceVMId;
        this.destinationNodeId = destinationNodeId;
        this.destinationVMId = destinationVMId;
    }


    /**
     * Swaps the two ends, so the reply is routed back to the sender's node and VM and names the
     * answering VM as its source, which the client uses as the key for the version it records.
     */
    public VersionedServiceResponse createResponse() {
        int oldSourceNodeId = sourceNodeId;
        int oldSourceVMId = sourceVMId;

        // switch the source and destination information
        return new VersionedServiceResponse(version, destinationNodeId,
                                         destinationVMId, oldSourceNodeId,
                                         oldSourceVMId);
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
     * Equality covers both ends and the version; the wrapped payload is not compared.
     */
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj instanceof VersionedServiceRequest) {
            VersionedServiceRequest other = (VersionedServiceRequest)obj;
            return sourceNodeId == other.sourceNodeId &&
                   sourceVMId == other.sourceVMId &&
                   destinationNodeId == other.destinationNodeId &&
                   destinationVMId == other.destinationVMId &&
                   version.equals(other.version);
        }
        return false;
    }


    /**
     * Sums the fields equals compares, so equal requests hash alike; ids 1, 2, 3, 4 with version 5
     * give 15.
     */
    public int hashCode() {
        return sourceNodeId+sourceVMId+destinationNodeId+destinationVMId+
            version.intValue();
    }


    public String toString() {
        return VersionedServiceRequest.class.getName()+"[request="+request+",version="+version+",sourceNodeId="+sourceNodeId+",sourceVMId="+sourceVMId+",destinationNodeId="+destinationNodeId+",destinationVMId="+destinationVMId+"]";
    }
}
