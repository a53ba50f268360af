package com.soltedex.connect.common.bl.admin;

import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.db.JmsConnectionFactoryRow;
import com.soltedex.connect.common.db.JmsConnectionFactoryTable;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;

/**
 * BO for the table for JMS connection factories.
 */

public class JmsConnectionFactoryBO
    extends MasterBusinessObject {

    // Active status for a JMS Connection Factory
    public static final int STATUS_STOPPED = 0;
    /**
     * Status codes stored in the row; isStarted compares against STATUS_STARTED only, so a factory
     * that is starting or stopping counts as not started.
     */
    public static final int STATUS_STARTED = 1;
    public static final int STATUS_STARTING = 5;
    public static final int STATUS_STOPPING = 10;
    
    /**
     * Only set by the row constructor; a factory built with the no-argument constructor has no
     * mapping list and getDestinationMappings returns null.
     */
    private JmsDestinationMappingBOList _mappingList = null;    
    
    /**
     * Constructs a JmsConnectionFactoryBO
    */
    public JmsConnectionFactoryBO () {
        super(JmsConnectionFactoryTable.getInstance ());
    }


    /**
     * Constructs a JmsConnectionFactoryBO from a JmsConnectionFactoryRow
     * @param dataRow 
    */
    public JmsConnectionFactoryBO (JmsConnectionFactoryRow dataRow) {
        super (dataRow);
        // Built from the row's existing mappings and registered as a dependent, so it is handled
        // together with this factory.
        _mappingList = new JmsDestinationMappingBOList (this);
        addToDependentList (_mappingList);            
    }
    
        
    /**
     * Returns the dataRow as a JmsConnectionFactoryRow
     * @return JmsConnectionFactoryRow
    */
    JmsConnectionFactoryRow getConnectionFactoryRow () {
        return (JmsConnectionFactoryRow) getDataRow ();
    }

    /**
     * Returns whether the connection factory is started
     * @return true if started
    */
    public boolean isStarted () {
        // Unlike setStatus, this does not check for a null row.
        return (getConnectionFactoryRow ().getStatus () == STATUS_STARTED);
    }


    /**
     * Get the internal BO representing the mapping list.
     * @return Mapping List
    */
    public JmsDestinationMappingBOList getDestinationMappings () {
        return  _mappingList;
    }
    

    /**
     * Set the active status
     * @param status
    */
    public void setStatus (int status) {
        JmsConnectionFactoryRow cfr = getConnectionFactoryRow ();

        // With no data row the status change is silently dropped.
        if (cfr != null) {
            cfr.setStatus (status);
        }
    }

    
    /**
     * Returns the JNDI provider url
     * @return url
    */
    public String getJndiProviderUrl () {
        return getConnectionFactoryRow ().getJndiProviderUrl ();
    }


    /**
     * Returns the JNDI context factory
     * @return context factory
    */
    public String getJndiContextFactory () {
        return getConnectionFactoryRow ().getJndiContextFactory ();
    }
    
    
    /**
     * Set the JNDI provider url
     * @param url 
     * @throws BadValueException
    */
    public void setJndiProviderUrl (String url) 
        throws BadValueException {
        // The value is written to the row before it is checked, so a blank or null url is stored
        // even though the call then throws.
        getConnectionFactoryRow().setJndiProviderUrl (url);
        
        if ((url == null) || (url.trim ().equals (""))) {
            throw new BadValueException (
                I18n.get ("admin.jms.conn.define.provider",
                    Localizer.getBrowserLocale (),
                    new Object[] { }),
                url);
        }
    }


    /**
     * Set the JNDI context factory
     * @param ctx context factory
     * @throws BadValueException
    */
    public void setJndiContextFactory (String ctx) 
        throws BadValueException {
        // The check happens before the write, so a blank or null context factory leaves the row
        // unchanged.
        if ((ctx == null) || (ctx.trim ().equals (""))) {
            throw new BadValueException (
                I18n.get ("admin.jms.conn.define.context",
                    Localizer.getBrowserLocale (),
                    new Object[] { }),
                ctx);
        }
        getConnectionFactoryRow().setJndiContextFactory (ctx);
    }
        
    /**
     * Set the ID of the associated deployment.
     * @param deploymentId 
     * @throws BadValueException
    */
    public void setDeploymentId (long deploymentId) 
        throws BadValueException {
 
        // Zero is accepted; only negative ids are rejected, and the rejected value is passed on as
        // text.
        if (deploymentId < 0) {
            throw new BadValueException (
                I18n.get ("admin.jms.conn.define.deployment.id",
                    Localizer.getBrowserLocale (),
                    new Object[] { }),
                Long.toString(deploymentId));
        }   
        getConnectionFactoryRow ().setDeploymentId (deploymentId);
    }
        
    
    /**
     * Return the ID of the associated deployment.
    */
    public long getDeploymentId () {
        return getConnectionFactoryRow ().getDeploymentId ();
    }
    
}
