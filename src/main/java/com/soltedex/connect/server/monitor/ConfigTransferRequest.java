package com.soltedex.connect.server.monitor;

import com.soltedex.connect.server.service.ServiceRequest;

/**
 * Request used to transfer a configuration between nodes.
 */
public final class ConfigTransferRequest
    extends ServiceRequest
    implements Cloneable
{
    /**
     * Configuration being transfered
     */
    public DataConfig config;

    /**
     * ID used when issuing the request and response.
     */
    public final long id;

    /**
     * The identifier of the node in which was requested the instantiation.
     */
    public final int sourceNodeId;

    /**
     * The identifer of the node the config is being sent to.
     */
    public final int destinationNodeId;

    
    public ConfigTransferRequest(
        DataConfig config,
        long id,
        int sourceNodeId,
        int destinationNodeId )
    {
        this.config = config;
        this.id = id;
        this.sourceNodeId = sourceNodeId;
        this.destinationNodeId = destinationNodeId;
    }

    public Object clone() {
        try {
            ConfigTransferRequest clone = (ConfigTransferRequest)super.clone();
            // The config is copied as well, so changes to the clone do not reach the original.
            // This throws a NullPointerException when config is null.
            clone.config = (DataConfig)this.config.clone(); 
            return clone;
        } catch( CloneNotSupportedException exCNS ) {
            throw new InternalError();
        }
    }

    /**
     * Two requests are equal if their sourceNodeId, destinationNodeId and ids are equal
     */
    public boolean equals( Object obj ) {
        // config is left out of equality, so a request is identified by its id and its pair of
        // nodes.
        if( obj == this ) 
            return true;
        if( obj instanceof ConfigTransferRequest ) {
            ConfigTransferRequest other = (ConfigTransferRequest)obj;
            return this.sourceNodeId == other.sourceNodeId &&
                   this.destinationNodeId == other.destinationNodeId &&
                   this.id == other.id;
        }
        else return false;
    }

    /**
     * Produce a hashcode based on all fields with significant values.
     */
    public int hashCode() {
        // This uses the same fields as equals, so equal requests hash alike. Swapping the source
        // and destination gives the same hash, and the long id is cut to its low 32 bits.
        return sourceNodeId + destinationNodeId + (int)id;
    }

    public String toString() {
        return ConfigTransferRequest.class.getName() +
            "[" +
            "config=" + config + "," +
            "id=" + id + "," +
            "sourceNodeId=" + sourceNodeId + "," + 
            "destinationNodeId=" + destinationNodeId +
            "]";
    }
}
