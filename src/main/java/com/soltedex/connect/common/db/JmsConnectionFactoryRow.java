package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

/**
 * Reqpresents a single row in JMS_CONNECTION_FACTORY.
 * 
 */
public class JmsConnectionFactoryRow extends MasterDataRow
{
    private static final long serialVersionUID = 7564554364328781879L;

    /**
     * Status codes; the gaps between values must match what is stored in STATUS_CODE.
     */
    public final static int STATUS_STOPPED = 0;
    public final static int STATUS_STARTED = 1;
    public final static int STATUS_STARTING = 5;
    public final static int STATUS_STOPPING = 10;

    /**
     * Performs operations that must be done whenever the row is created.
     */
    protected void setRowDefaults()
    {
        // New factories always start in the stopped state.
        setStatus(STATUS_STOPPED);
    }

    /**
     * The table doesn't have a description column.
     */
    public String getDescription() {
        return null;
    }

    /**
     * The table doesn't have a description column.
     */
    public void setDescription(String desc)
    {
        // intentionally left blank
    }
    
    /**
     * Gets all JMS destinations of this JMS connection factory.
     */
    public VArray getDestinations()
    {
        JmsDestinationTable dt = JmsDestinationTable.getInstance();
        return dt.getDestinations(this);
    }
    
    /**
     * Gets all inbound JMS destinations of this JMS connection factory.
     */
    public VArray getInboundDestinations()
    {
        JmsDestinationTable dt = JmsDestinationTable.getInstance();
        return dt.getInboundDestinations(this);
    }
    
    /**
     * Gets all outbound JMS destinations of this JMS connection factory.
     */
    public VArray getOutboundDestinations()
    {
        JmsDestinationTable dt = JmsDestinationTable.getInstance();
        return dt.getOutboundDestinations(this);
    }
    
    /**
     * Utility function to build the SQL clause for 'IN DEST_ID' part of an
     * IN list. It doesn't take make an assumption about the type of elements
     * inside the list. 
     */
    private String buildInClause(int size)
    {
        StringBuffer sb = new StringBuffer("IN_DEST_ID in (");
        for (int i = 0; i < size; i++)
        {
            sb.append('?');
            if (i < size - 1)
            {
                sb.append(',');
            }
        }
        sb.append(")");
        return sb.toString();
    }
    
    /**
     * Gets all destination mappings where destinations belong to this JMS 
     * connection factory.
     */
    public VArray getDestinationMappings()
    {
        // Mappings are keyed by their inbound destination, so only consumer destinations are used.
        VArray dest = getInboundDestinations();
        VArray mappings = new VArray();
        JmsDestinationRow jd = null;
        // Skipped when there are no inbound destinations, which avoids an empty IN list; an empty
        // VArray is then returned.
        if (dest != null && dest.size() > 0)
        {
            String where = buildInClause(dest.size());
            DataSelect ds = new DataSelect(where);
            // add the id's
            for (int i = 0; i < dest.size(); i++)
            {
                jd = (JmsDestinationRow)dest.elementAt(i);
                ds.addParam(jd.getID());
            }
            mappings = JmsDestinationMappingTable.getInstance().getRows(ds);
        }
        return mappings;
    }
    
    /**
     * Gets the JNDI provider url or null if none configured.
     */
    public String getJndiProviderUrl()
    {
        return getString("jndi_provider_url");
    }
    
    /**
     * Sets the JNDI provider url or null.
     */
    public void setJndiProviderUrl(String url)
    {
        setString("jndi_provider_url", url);
    }
    
    /**
     * Gets the JNDI Context factory name or null if none configured.
     */
    public String getJndiContextFactory()
    {
        return getString("jndi_context_factory");
    }
    
    /**
     * Sets the JNDI Context factory name to the passed string or null.
     * @param ctx - the context factory.
     */
    public void setJndiContextFactory(String ctx)
    {
        setString("jndi_context_factory", ctx);
    }

    /**
     * Sets the deployment id associated with this ConnectionFactory.
     */
    public void setDeploymentId(long deploymentId)
    {
        setLong("deployment_id", deploymentId);
    }
    
    /**
     * Gets the deployment id associated with connection factory.
     */
    public long getDeploymentId()
    {
        return getLong("deployment_id");
    }
    
    /**
     * Gets the name of the deployment including deployment Id.
     */
    public String getNameWithDeployment()
    {
        // For example, "cf1(deployment_id=4)".
        StringBuffer sb = new StringBuffer(getName());
        sb.append("(deployment_id=").append(getDeploymentId()).append(")");
        return sb.toString();
    }
}
