package com.soltedex.connect.common.db;

/**
 * Represents a row in JMS_DESTINATION_MPPING table.
 * 
 */
public class JmsDestinationMappingRow extends NormalDataRow
{
    /**
     * One mapping from an inbound destination to an outbound destination.
     */
    private static final long serialVersionUID = -7285170352589307009L;

    /**
     * Gets the id of the inbound JMS destination.
     */
    public long getInboundDestinationId()
    {
        return getLong("in_dest_id");
    }
    
    /**
     * Sets the id of the inbound JMS destination.
     */
    public void setInboundDestinationId(long inboundId)
    {
        setLong("in_dest_id", inboundId);
    }
    
    /**
     * Gets the id of the outbound JMS destination.
     */
    public long getOutboundDestinationId()
    {
        return getLong("out_dest_id");
    }
    
    /**
     * Sets the id of the outbound JMS destination.
     */
    public void setOutboundDestinationId(long outboundId)
    {
        setLong("out_dest_id", outboundId);
    }
    
    /**
     * No defaults; both ids must be set explicitly.
     */
    protected void setRowDefaults()
    {
    }
}
