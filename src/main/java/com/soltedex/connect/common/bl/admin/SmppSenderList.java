/*
 * Holds the senders of one SMPP server. The server is passed to the base list as parent, its row
 * selects the sender rows, and each row is wrapped in an SmppSenderObj that is given the parent
 * server. A comparator orders entries by their server's host name, using collation for the browser
 * locale captured at construction.
 */
package com.soltedex.connect.common.bl.admin;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.SmppSenderRow;
import com.soltedex.connect.common.db.SmppSenderTable;
import com.soltedex.connect.common.db.SmppServerRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.lib.Localizer;

import java.util.Locale;

/**
 * Class SmppSenderList
 */
public class SmppSenderList extends BusinessObjectList {
    
       
    /**
     * Captured once when the list is built and used by every CompareByHostName comparison.
     */
    private Locale locale = Localizer.getBrowserLocale();

    public SmppSenderList(SmppServer smppServer) {
        // Registers the server as parent first, so getParentSmppServer can return it while
        // addSmppSenders runs later in this constructor.
        super(smppServer);
        SmppServerRow smppServerRow = smppServer.getSmppServerRow();
        DataRowArray dataRowArray = 
                    (DataRowArray) SmppSenderTable.getInstance().getRows(smppServerRow);
        
        addSmppSenders(dataRowArray);
    }
  
    /**
     * Copies all smpp senders from the DataRowArray into this list.
     *
     * @param dataRows      A set of smpp sender data based on the
     *                      {@link SmppSenderRow}.
     */
    protected void addSmppSenders(DataRowArray dataRows) {
        // A null row array leaves the list empty.
        if (dataRows != null) {
            SmppSenderRow smppSenderRow = null;
            SmppSenderObj smppSender = null;
            for (int i = 0; i < dataRows.size(); i++) {
                smppSenderRow 
                    = (SmppSenderRow) dataRows.elementAt(i);
                // Each entry receives the parent server object rather than looking one up from its
                // own row.
                smppSender = new SmppSenderObj(smppSenderRow, this.getParentSmppServer()); 
                addObjectToList(smppSender);
               
            }
        }
    }
	
    /**
     * Casts the parent object back to the SmppServer type given in the constructor.
     */
    private SmppServer getParentSmppServer() {
        return (SmppServer) getParentObject();
    }
    
    public class CompareByHostName implements Compare {
        public int compare(Object obj1, Object obj2) {
           
           Debug.kcassert(obj1 != null);
           Debug.kcassert(obj2 != null);
           // Each SmppSenderObj entry is compared by the host name of its server.
           String hostName1 = ((SmppSenderObj) obj1).getSmppServer().getHostName();
           String hostName2 = ((SmppSenderObj) obj2).getSmppServer().getHostName();
 
           
            // Both host names are upper-cased before collation, so names that differ only in case
            // compare as equal.
            java.text.Collator jpCollator =
                                      java.text.Collator.getInstance(locale);
        return (jpCollator.compare(hostName1.toUpperCase(), 
            hostName2.toUpperCase()));
        }
    }
    
}
