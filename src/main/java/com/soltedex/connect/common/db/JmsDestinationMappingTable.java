package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

/**
 * Represents JMS_DESTINATION_MAPPING database table.
 * 
 */
public class JmsDestinationMappingTable extends NormalDataTable
{
    private static JmsDestinationMappingTable table = new JmsDestinationMappingTable();

    public static JmsDestinationMappingTable getInstance()
    {
        return table;
    }

    private JmsDestinationMappingTable()
    {
        super("JMS_DESTINATION_MAPPING");
    }
    
    /**
     * Gets all destination mappings whose inbound destination is the passed
     * destination row.
     * @param dr - JmsDestinationRow object.
     * @return VArray containing JmsDestinationMappingRows, or null if the
     * destination is not a consumer.
     */
    public VArray getOutboundDestinations(JmsDestinationRow dr)
    {
        DataSelect ds = null;
        VArray results = null;
        if(dr.getRole() == JmsDestinationRow.ROLE_CONSUMER)
        {
            // The id is a long, so concatenating it cannot inject text.
            ds = new DataSelect("IN_DEST_ID = " + dr.getID());
            results = getRows(ds);
        }
        return results;
    }
}
