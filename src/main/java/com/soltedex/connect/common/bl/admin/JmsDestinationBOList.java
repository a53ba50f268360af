package com.soltedex.connect.common.bl.admin;

import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.db.JmsConnectionFactoryRow;

/**
 * List of JMS Destinations for a given JmsConnectionFactory.
 */

public class JmsDestinationBOList 
    extends BusinessObjectList {

    /**
     * Construct the list of Jms Destinations associated with a given JmsConnectionFactoryBO.
     * The list will contain all destinations this connection has (request and response).
     * @param cf - the JmsConnectionFactory BO
     */
     
    public JmsDestinationBOList (JmsConnectionFactoryBO cf)
    {
        super(cf);

        JmsConnectionFactoryRow row = cf.getConnectionFactoryRow();

        // Loads both inbound and outbound destinations of the factory.
        addObjectArrayToList(row.getDestinations());
    }
    
    /**
     * Construct the list of Jms Destinations associated with a given JmsConnectionFactoryBO 
     * and direction (role)
     * The list will contain all inbound (request) or outbound (response) destinations
     * @param cf - the JmsConnectionFactory BO
     * @param role - request or response
    */
    public JmsDestinationBOList (JmsConnectionFactoryBO cf, int role) {
        super (cf);

        JmsConnectionFactoryRow row = cf.getConnectionFactoryRow ();
        
        // A role other than producer or consumer leaves the list empty.
        switch (role) {
        case JmsDestinationBO.ROLE_PRODUCER :
            addObjectArrayToList(row.getOutboundDestinations());
            break;
        case JmsDestinationBO.ROLE_CONSUMER :
            addObjectArrayToList(row.getInboundDestinations());
            break;
        default :
            break;
        }
    }

}
