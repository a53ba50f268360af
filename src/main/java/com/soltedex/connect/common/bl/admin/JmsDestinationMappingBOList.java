package com.soltedex.connect.common.bl.admin;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.db.JmsConnectionFactoryRow;
import com.soltedex.connect.common.db.JmsDestinationMappingRow;

/**
 * List of Jms Destination Mappings for a Jms Connection Factory
 */

public class JmsDestinationMappingBOList 
    extends BusinessObjectList {

    /**
     * Construct a JmsDestinationMappingBOList for a given JmsConnectionFactoryBO
     * @param cf - the JmsConnectionFactoryBO
    */
    public JmsDestinationMappingBOList (JmsConnectionFactoryBO cf) { 
        super (cf);
        JmsConnectionFactoryRow row = cf.getConnectionFactoryRow ();
        // Each mapping row from the factory row becomes its own mapping BO.
        addMappings (row.getDestinationMappings ());
    }


    /**
     *  Add a list of mappings for a connection factory
     */
    protected void addMappings(VArray mappings)  {
        // A null array adds nothing, so the list stays empty.
        if  ( mappings != null )  {
            JmsDestinationMappingRow row = null;
            JmsDestinationMappingBO jdm = null;
            for  ( int i=0  ;  i < mappings.size();  ++i )  {
                row = (JmsDestinationMappingRow) mappings.elementAt(i);
                jdm = new JmsDestinationMappingBO (row);
                addObjectToList (jdm);
            }
        }
    }
}
