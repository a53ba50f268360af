package com.soltedex.connect.common.bl.admin;

import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.JmsConnectionFactoryRow;
import com.soltedex.connect.common.db.JmsConnectionFactoryTable;

/**
 * List of JMS Connection Factory BOs
 * represents the JmsConnectionFactory internal table.
 */

public class JmsConnectionFactoryBOList 
    extends BusinessObjectList {

    /**
     * Constructor
     */
    public JmsConnectionFactoryBOList () {

        // get the internal table of connection factories
        DataRowArray dataRowArray = JmsConnectionFactoryTable.getInstance().getRows ();

        JmsConnectionFactoryRow jmsRow;
        for (int i = 0; i < dataRowArray.size(); ++i) {
          // Every row of the table becomes a factory BO, and each one loads its own mapping list.
          jmsRow = (JmsConnectionFactoryRow) dataRowArray.elementAt(i);
          // Building a factory BO also builds its destination mapping list from the row.
          JmsConnectionFactoryBO jcfBO = new JmsConnectionFactoryBO(jmsRow);
          addObjectToList(jcfBO);
        }
    }
}
