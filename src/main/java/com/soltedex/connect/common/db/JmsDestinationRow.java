package com.soltedex.connect.common.db;

import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.lib.Password;

import java.text.MessageFormat;

/**
 * Represents a single row in JMS_DESTINATION table.
 * 
 */
public class JmsDestinationRow extends MasterDataRow
{
    private static final long serialVersionUID = 3142191119768184964L;

    public final static int TYPE_QUEUE = 1;
    public final static int TYPE_TOPIC = 2;

    public final static int ROLE_PRODUCER = 1;
    public final static int ROLE_CONSUMER= 2;

    /**
     * A new destination defaults to a queue; jms_role is left unset.
     */
    protected void setRowDefaults()
    {
        setInt("destination_type", TYPE_QUEUE);
    }
    
    /**
     * Gets the username associated with the destination.
     */
    public String getUsername()
    {
        return getString("username");
    }
    
    /**
     * Sets the username associated with the JMS destination.
     */
    public void setUsername(String username)
    {
        setString("username", username);
    }
    
    /**
     * Gets the decrypted password for the destination.
     */
    public String getPassword()
    {
        // Stored encrypted; a null column stays null instead of being decrypted.
        String pwd = getString("password");
        return (pwd != null)? Password.decrypt(pwd) : null;
    }
    
    /**
     * Sets the password for JMS destination.
     */
    public void setPassword(String password)
    {
        // Encrypted before storing; the false flag is passed on to setString.
        setString("password", Password.encrypt(password), false);
    }
    
    /**
     * Gets the type of JMS destination (TYPE_QUEUE or TYPE_TOPIC).
     */
    public int getType()
    {
        return getInt("destination_type");
    }
    
    /**
     * Gets the role of this JMS destination (ROLE_PRODUCER or ROLE_CONSUMER).
     */
    public int getRole()
    {
        return getInt("jms_role");
    }
    
    /**
     * Sets the role of the destination.
     */
    public void setRole(int role)
    {
        // Only ROLE_CONSUMER and ROLE_PRODUCER are accepted; anything else throws
        // BadValueException and leaves the row unchanged.
        if (role != ROLE_CONSUMER && role != ROLE_PRODUCER) {
            String errMsg = MessageFormat.format(
                "Invalid role specified: {0}.",
                new Integer(role));
            throw new BadValueException(errMsg);
        }
        setInt("jms_role", role);
    }
    
    /**
     * Gets the id of the JMS_CONNECTION_FACTORY_ID.
     */
    public long getConnectionFactoryId()
    {
        return getLong("jms_cf_id");
    }
    
    /**
     * Sets the id of the JMS_CONNECTION_FACTORY_ID.
     */
    public void setConnectionFactoryId(long cfId)
    {
        setLong("jms_cf_id", cfId);
    }
    
    /**
     * JMSDestination table doesn't have a status column, return 0.
     */
    public int getStatus()
    {
        return 0;
    }
    
    /**
     * JMSDestination table doesn't have a status column, does nothing.
     */
    public void setStatus(int status)
    {
    }
}
