/*
 * Singleton access to the VC_CLICK_HISTORY table. getRowByContext fetches the row matching all
 * four ids of a LinkContext. getCountByLinkId runs raw SQL through the shared transaction manager
 * to count distinct id combinations among clicks with a non-negative link id.
 */
package com.soltedex.connect.server.vc;

import com.soltedex.connect.common.db.DataSelect;
import com.soltedex.connect.common.db.DataTable;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.LinkContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class VCClickHistoryTable extends DataTable
{
    /**
     * Built eagerly at class load; the private constructor keeps this the only instance.
     */
    private static VCClickHistoryTable table = new VCClickHistoryTable();

    public static VCClickHistoryTable getInstance()
    {
        return table;
    }
    
    private VCClickHistoryTable()
    {
        super("VC_CLICK_HISTORY");
    }
    
    public VCClickHistoryRow getRowByContext(LinkContext lc)
    {
        // The four parameters bound below must follow the placeholder order: customer, instance,
        // event queue, link.
        String where =
            "CUSTOMER_ID = ? "
            + " and INSTANCE_ID = ? "
            + " and EVENT_QUEUE_ID = ? "
            + " and LINK_ID = ?";

        DataSelect ds = new DataSelect(where);
        ds.addParam(lc.getCustomerId());
        ds.addParam(lc.getInstanceId());
        ds.addParam(lc.getEventQueueId());
        ds.addParam(lc.getLinkId());

        return (VCClickHistoryRow) getRow(ds);
    }

    /**
     * Distinct combinations are counted, not raw rows, so repeated clicks by one customer on the
     * same link in the same instance and queue count once. Returns 0 when the query yields no row.
     */
    public int getCountByLinkId()
    {
            int rows = 0;
            String query = "select count(*) from ";
            query = query + "(select distinct INSTANCE_ID,LINK_ID,CUSTOMER_ID,EVENT_QUEUE_ID";
            // LINK_ID > -1 keeps link ids 0 and above and leaves out every negative id.
            query = query + " from VC_CLICK_HISTORY where LINK_ID > -1)";

            // Some database types require an alias for the sub select
            if (Database.getType() == Database.DB2
		|| Database.getType() == Database.SQL
		|| Database.getType() == Database.MYSQL)  {
                query = query + " AS TEMPTABLE";
            }
            
            TransactionManager tm = Database.getDB().getTransactionManager();
            
            try {
                Statement stmt = tm.createStatement();
                         
                ResultSet rs = null;
                
                rs = stmt.executeQuery(query);
                            
                // count(*) yields a single row; the check only guards the read of column 1.
                if (rs.next()) {
                    rows = rs.getInt(1);
                }
                rs.close();
                stmt.close();
                
                return rows;
            } catch (SQLException ex) {
                    // The return below is reached only if escalate returns normally.
                    tm.handleException(ex).escalate();
                    return 0;
            }
    }
}
