/*
 * Eagerly created singleton for VC_EMAIL_HISTORY; getRowByKeys fetches the row matching a
 * customer, instance and event queue id.
 */
package com.soltedex.connect.server.vc;

import com.soltedex.connect.common.db.DataSelect;
import com.soltedex.connect.common.db.DataTable;

public class VCEmailHistoryTable extends DataTable
{
    private static VCEmailHistoryTable table = new VCEmailHistoryTable();

    public static VCEmailHistoryTable getInstance()
    {
        return table;
    }
    
    
    private VCEmailHistoryTable()
    {
        super("VC_EMAIL_HISTORY");
    }
    
    /**
     * Parameters are bound in placeholder order, so swapped arguments would match a different row
     * rather than fail.
     */
    public VCEmailHistoryRow getRowByKeys(long cust, long inst, long queue)
    {
        String where =
            "CUSTOMER_ID = ? and INSTANCE_ID = ? and EVENT_QUEUE_ID = ?";
            
        DataSelect ds = new DataSelect(where);
        ds.addParam(cust);
        ds.addParam(inst);
        ds.addParam(queue);

        return (VCEmailHistoryRow) getRow(ds);
    }
}
