/*
 * Acknowledges a configuration transfer. It carries the same request id, source node and
 * destination node as the matching ConfigTransferRequest, and its equality and hashing use exactly
 * those three values.
 */
package com.soltedex.connect.server.monitor;

import com.soltedex.connect.server.service.ServiceRequest;

/**
 * Response message for the ConfigTransferRequest.
 */
public final class ConfigTransferResponse
    extends ServiceRequest
    implements Cloneable
{
    public final long id;
    public final int sourceNodeId;
    public final int destinationNodeId;

    public ConfigTransferResponse(
        long id, int sourceNodeId, int destinationNodeId )
    {
        super();
        this.id = id;
        this.sourceNodeId = sourceNodeId;
        this.destinationNodeId = destinationNodeId;
    }

    /**
     * Two responses are equal when their id, source node and destination node all match.
     */
    public boolean equals( Object obj ) {
        if( obj == this ){
            return true;
        }
        if( obj instanceof ConfigTransferResponse ) {
            ConfigTransferResponse other = (ConfigTransferResponse)obj;
            return this.sourceNodeId == other.sourceNodeId &&
                   this.destinationNodeId == other.destinationNodeId &&
                   this.id == other.id;
        }
        return false;
    }

    /**
     * Sums the fields, taking only the low 32 bits of id; e.g. source 1, destination 2 and id 5
     * give 8. This stays consistent with equals because equal responses have equal fields.
     */
    public int hashCode() {
        return sourceNodeId + destinationNodeId + (int)id;
    }

    /**
     * A shallow copy is complete because all fields are final primitives. Since the class
     * implements Cloneable, the catch is not expected to run.
     */
    public Object clone() {
       try {
           return super.clone();
       } catch( CloneNotSupportedException exCNS ) {
           throw new InternalError();
       }
    }

    public String toString() {
        return ConfigTransferResponse.class.getName() + 
            "[" +
            "id=" + id + "," +
            "sourceNodeId=" + sourceNodeId + "," +
            "destinationNodeId=" + destinationNodeId +
            "]";
    }
}
