package com.soltedex.connect.common.bl.admin;

import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.db.DataSelect;
import com.soltedex.connect.common.db.JmsConnectionFactoryRow;
import com.soltedex.connect.common.db.JmsConnectionFactoryTable;
import com.soltedex.connect.common.db.JmsDestinationRow;
import com.soltedex.connect.common.db.JmsDestinationTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;

/**
 * A business object for a JMS Destination
 */
 
public class JmsDestinationBO 
    extends MasterBusinessObject {
    
    // Role of a given destination
    // Used for inbound (request) and outbound (response)
    public static final int ROLE_PRODUCER = 1;
    public static final int ROLE_CONSUMER = 2;

    // Type of destination; queue or topic.
    public static final int TYPE_QUEUE = 1;
    public static final int TYPE_TOPIC = 2;
    
    protected JmsDestinationMappingBO _mapping = null;
    
    /**
     * Constructs a JmsDestinationBO
    */
    public JmsDestinationBO () {
        super (JmsDestinationTable.getInstance ());
    }

    
    /**
     * Constructs a JmsDestinationBO with role
     * @param role
    */
    public JmsDestinationBO (int role) {
        super (JmsDestinationTable.getInstance ());
        // The role is written straight to the new row, so this constructor relies on the
        // superclass having created one.
        getJmsDestinationRow ().setRole(role);
    }
    

    /**
     * Constructs a JmsDestinationBO from a given JmsDestinationRow
     * @param row
    */
    public JmsDestinationBO (JmsDestinationRow row) {
        super (row);
    }

    /**
     * Returns the dataRow as a JmsDestinationRow
     * @return jmsDestinationRow
    */
    protected JmsDestinationRow getJmsDestinationRow () {
        return (JmsDestinationRow) getDataRow ();
    }
    
    /**
     * Set the name of the destination; it must be unique within its connection factory.
     * @param name
     * @throws BadValueException
    */
    public void setName(String name) throws BadValueException {

        try {
            super.setName(name);
        }
        catch (BadValueException e) {
            // Just need to prepend a word about what type of destination it is.
            StringBuffer sb = new StringBuffer ();
            // Any role other than consumer, including the 0 returned when there is no row, is
            // reported as outbound.
            sb.append ((getRole () == ROLE_CONSUMER) ? "Inbound" : "Outbound");
            sb.append (' ').append ("Destination Name");
            
            // Rethrow with the new stuff prepended
            throw new BadValueException(sb.toString (), e.getParam2 ());
        }

        // also have to check the JmsDestination[ConnectionFactory]Id and given Name
        DataSelect ds = new DataSelect ("NAME = ? and JMS_CF_ID = ? and JMS_DESTINATION_ID  <> ?");
        // The row with this destination's own id is excluded, so renaming a destination to its
        // current name does not count as a duplicate.
        ds.addParam (getName ());
        ds.addParam (getConnectionFactoryId ());
        ds.addParam (getID ());

        // if this already in the table, throw an exception
        if (JmsDestinationTable.getInstance().getCount (ds) > 0) {
            // Thrown after the superclass has accepted the name, so the new name may already be
            // set when this is raised.
            throw new BadValueException (
                I18n.get ("admin.jms.destination.define.add.constraint.exists.detail",
                    Localizer.getBrowserLocale (),
                    new Object[] { getName (), getConnectionFactoryId () }));
        }
    }
    
    
    /**
     * Returns the username
     * @return username
    */
    public String getUsername () { 
        String username = null;

        JmsDestinationRow row = getJmsDestinationRow ();
        if (row != null) {
             username = row.getUsername ();
        }

        return username;
    }
    


    /**
     * Set the username
     * @param username
    */
    public void setUsername (String username) {
        JmsDestinationRow row = getJmsDestinationRow ();

        if (row != null) {
            row.setUsername (username);
        }
    }        
    
    /**
     * Returns the password
     * @return password
    */
    public String getPassword () {

        String password = null;
        JmsDestinationRow row = getJmsDestinationRow ();
        
        if (row != null) {
            password = row.getPassword ();
        }

        return password;
    }


    /**
     * Set the password
     * @param password
    */
    public void setPassword (String password) {

        JmsDestinationRow row = getJmsDestinationRow ();
        if (row != null) {
            row.setPassword(password);
        }
    }        


    /**
     * Returns the JmsConnectionFactoryBO for the destination
     * @return jmsConnectionFactoryBO
    */
    public JmsConnectionFactoryBO getConnectionFactory () {
        JmsConnectionFactoryRow row = null;
        
        // If no factory has this id, the row is null and the returned BO wraps a null row; it
        // still builds a mapping list, which reads from that row.
        row = (JmsConnectionFactoryRow) JmsConnectionFactoryTable
            .getInstance ().getRow (getConnectionFactoryId ());
        
        return new JmsConnectionFactoryBO (row);
    }
    
    /**
     * Returns the assigned role for the destination; producer (outbound) or consumer (inbound).
     * @return role
    */
    public int getRole () {
        JmsDestinationRow row = getJmsDestinationRow ();
        // 0 matches neither ROLE_PRODUCER nor ROLE_CONSUMER, so a missing row reads as an unknown
        // role.
        return (row != null) ? row.getRole () : 0;
    }


    /**
     * Returns a string representation of the role
     * @return roleString
    */
    public String getDirectionString () {
        String dirString = null;

        // Translate role into meaningful string for user
        switch (getRole()) {
            // A producer is the response (outbound) side and a consumer is the request (inbound)
            // side.
            case ROLE_PRODUCER :
                dirString = "Response";
                break;

            case ROLE_CONSUMER :
                dirString = "Request";
                break;

            default :
                dirString = "UNKNOWN";
                break;
        } 

        return dirString;
    }

    /**
     * Set the direction (as a role) for the destination; producer (outbound) or consumer (inbound).
     * @param role
    */
    public void setRole (int role) {
        JmsDestinationRow row = getJmsDestinationRow ();
        if (row != null) {
            row.setRole (role);
        }
    }


    /**
     * Returns the assigned type for the destination; queue or topic
     * @return type
    */
    public int getType () {
        JmsDestinationRow row = getJmsDestinationRow ();

        // 0 matches neither TYPE_QUEUE nor TYPE_TOPIC, so a missing row reads as an unknown type.
        return (row != null) ? row.getType () : 0;
    }

    /**
     * Returns a string representation of the type
     * @return typeString
    */
    public String getTypeString() {
        String typeString = null;
        
        // Translate the type into meaningful string for user   
        switch (getType()) {
            case TYPE_QUEUE :
                typeString = "Queue";
                break;
                
            case TYPE_TOPIC :
                typeString = "Topic";
                break;
                
            default :    
                typeString = "UNKNOWN";
                break;
        } 
        
        return typeString;
    }



    /**
     * Returns the id for the JmsConnectionFactory internal table this destination belongs to.
     * @return cfId
    */
    public long getConnectionFactoryId () {
        JmsDestinationRow row = getJmsDestinationRow ();
        // 0 is returned when there is no row.
        long cfId                 = 0L;

        if (row != null) {
            cfId = row.getConnectionFactoryId ();
        }

        return cfId;
    }


    /**
     * Set the connection factory id for this destination.
     * @param cfId
    */
    public void setConnectionFactoryId (long cfId) {
        JmsDestinationRow row = getJmsDestinationRow ();

        if (row != null) {
            row.setConnectionFactoryId (cfId);
        }
    }


    /**
     * Set the (parent) mapping object for this destination.
     * @param mapping
    */
    public void setMapping (JmsDestinationMappingBO mapping) {
        _mapping = mapping ;
    }

    /**
     * Delete the destination data row
    */
    protected void deleteDataRow (TransactionManager tm) {
        // The row is deleted without a null check, unlike the other accessors.
        getJmsDestinationRow ().delete (tm);
    }
    
    /**
     * Delete the business object
     * @param tm transaction manager
    */
    protected void delete (TransactionManager tm) {
        super.delete (tm);
    }
    
    
    /**
     * Check if the destination already exists in the JmsDestination internal table
     * @return true if it exists
    */
    public boolean exists () {
        
        // check for the connection factory id and name
        DataSelect ds = new DataSelect ("JMS_CF_ID = ? and NAME = ?");
        // Unlike setName, this does not exclude the destination's own id, so an already stored
        // destination always finds itself.
        ds.addParam (getConnectionFactoryId());
        // The name is passed through Debug.stripDebug before the lookup.
        ds.addParam (Debug.stripDebug(getName ()));

        // if this already in the table
        return (JmsDestinationTable.getInstance().getCount (ds) > 0);
    }    
}
