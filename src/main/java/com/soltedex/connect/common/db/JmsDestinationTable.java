package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

/**
 * Represents access to JMS_DESTINATION table.
 */
public class JmsDestinationTable extends MasterDataTable
{
    /**
     * TABLE SETUP
     */
    private static JmsDestinationTable table = new JmsDestinationTable();

    public static JmsDestinationTable getInstance()
    {
        return table;
    }

    private JmsDestinationTable()
    {
        super("JMS_DESTINATION");
    }

    /**
     * Returns all destinations for the given connection factory.
     * 
     * @param cf - A row in JMS_CONNECTION_FACTORY.
     * @return VArray containing JmsDestinationRow objects.
     */
    public VArray getDestinations(JmsConnectionFactoryRow cf)
    {
        DataSelect ds = new DataSelect("JMS_CF_ID = ?");
        ds.addParam(cf.getID());
        return getRows(ds);
    }
    
    /**
     * Returns all inbound destinations for the given connection factory.
     * 
     * @param cf - A row in JMS_CONNECTION_FACTORY.
     * @return VArray containing JmsDestinationRow objects.
     */
    public VArray getInboundDestinations(JmsConnectionFactoryRow cf)
    {
        DataSelect ds = new DataSelect("JMS_CF_ID = ? and JMS_ROLE = ?");
        ds.addParam(cf.getID());
        ds.addParam(JmsDestinationRow.ROLE_CONSUMER);
        return getRows(ds);
    }
    
    /**
     * Returns all outbound destinations for the given connection factory.
     * 
     * @param cf - A row in JMS_CONNECTION_FACTORY.
     * @return VArray containing JmsDestinationRow objects.
     */
    public VArray getOutboundDestinations(JmsConnectionFactoryRow cf)
    {
        DataSelect ds = new DataSelect("JMS_CF_ID = ? and JMS_ROLE = ?");
        ds.addParam(cf.getID());
        ds.addParam(JmsDestinationRow.ROLE_PRODUCER);
        return getRows(ds);
    }

    /**
     * Gets a JMS Destination row by ID.
     * @param id - JMSDestination Id.
     */
    public JmsDestinationRow getJmsDestinationRow(long id)
    {
        // The cast assumes the table yields JmsDestinationRow instances.
        return (JmsDestinationRow) getRow(id);
    }
}
