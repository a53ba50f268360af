/*
 * Loads, for a logged message's customer and campaign, every attribute in the campaign's demo
 * group paired with that customer's value, and returns them as a DemoGroupList. fetchDemoGroups
 * repeats doFetchDemoGroups until it returns a list. doFetchDemoGroups returns null after handing
 * an SQLException to the transaction manager. The outer join keeps each campaign attribute even
 * when the customer has no value for it, and in that case getString yields null.
 */
package com.soltedex.connect.server.profiler;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.server.logger.DemoGroupList;
import com.soltedex.connect.server.logger.LogEntryException;
import com.soltedex.connect.server.logger.MessageLogEntry;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class DBDemoGroupings extends CRMObject {

    public static DemoGroupList fetchDemoGroups(MessageLogEntry entry)
         throws LogEntryException
    {
        // retry until the fetch succeeds
        DemoGroupList aDemoTable;
        // The loop has no delay and no retry limit. It ends only when a fetch returns a list or an
        // exception propagates out of the fetch.
        while ((aDemoTable= doFetchDemoGroups(entry)) == null) {}
        return aDemoTable;
    }

    private static String getQuery() {
        // Oracle needs the (+) form. The ANSI form puts the customer test in the ON clause so it
        // does not drop unmatched attributes. In both forms the customer placeholder comes first
        // and the campaign placeholder second, matching the binds below.
        if (Database.getType() == Database.ORACLE) {
            // Oracle outer join syntax
            return 
                "SELECT\tCD.ATTRIBUTE_ID,\t\t\t\t\t\t\t\t"
            +          "CA.ATTRIBUTE_VALUE\t\t\t\t\t\t"
            +"FROM\tCAMPAIGN_DEMO_GROUP CD, \t\t\t\t\t\t"
            +       "CUST_ATTRIBUTES CA\t\t\t\t\t\t"
            +"WHERE\tCA.CUSTOMER_ID (+) = ?\t\t\t\t\t"
            +"AND\tCD.CAMPAIGN_ID  = ?  \t\t\t\t\t"
            +"AND\tCA.ATTRIBUTE_ID (+) = CD.ATTRIBUTE_ID\t";
        }
        else {
            // ANSI outer join syntax
            return 
                "SELECT\tCD.ATTRIBUTE_ID,\t\t\t\t\t\t\t\t"
            +          "CA.ATTRIBUTE_VALUE\t\t\t\t\t\t"
            +"FROM   CAMPAIGN_DEMO_GROUP CD left outer join         "
            +        "CUST_ATTRIBUTES CA on      \t\t\t\t       CA.ATTRIBUTE_ID = CD.ATTRIBUTE_ID       "
            +"AND    CA.CUSTOMER_ID = ?\t\t       \t\t\t"
            +"WHERE\tCD.CAMPAIGN_ID  = ?  \t    \t\t\t";
        }
    }

    private static DemoGroupList doFetchDemoGroups(MessageLogEntry entry)
         throws LogEntryException
    {
        TransactionManager tm
            = Database.getDB().getTransactionManager();
        
        ResultSet rs= null;
        PreparedStatement pstmt= null;
        try {
            pstmt = tm.prepareStatement(getQuery());
            pstmt.setLong(1, entry.getCustomerID());
            pstmt.setLong(2, entry.getCampaignID());
            
            rs= pstmt.executeQuery();
            DemoGroupList list= new DemoGroupList();
            while (rs.next()) {
                long id= rs.getLong(1);
                String value= rs.getString(2);
                list.addDemoGroup(id, value);
            }
            
            return list;
            
        }
        catch (SQLException ex) {
            tm.handleException(ex).escalate();
            // caller retries
            return null;
        }
        finally {
            Database.close(rs);
            // The statement is given back together with the same query text, and the transaction
            // manager is closed on every path, including the failure path that returns null.
            tm.yieldStatement(pstmt, getQuery());
            tm.close();
        }
    }
}
