/*
 * Gives read access to the CUSTOMER_HISTORY_V view through a single static instance created when
 * the class loads. It can fetch all rows for a customer, or one row matching a customer, instance
 * and event queue id, each through a parameterised DataSelect run by the inherited getRows or
 * getRow.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

public class CustomerHistoryVTable extends DataTable {

    private static CustomerHistoryVTable table = new CustomerHistoryVTable();

    public static CustomerHistoryVTable getInstance() {
        return table;
    }

    private CustomerHistoryVTable() {
        super("CUSTOMER_HISTORY_V");
    }

    public VArray getRowsByCustomerId(long customerId) {
        String where = "CUSTOMER_ID = ?";
        DataSelect ds = new DataSelect(where);
        ds.addParam(customerId);
        return getRows(ds);
    }

    public DataRow getRowByCustInstEvent(long customerId, long instanceId,
            long eventId) {
        String where = "CUSTOMER_ID = ? and INSTANCE_ID = ? and EVENT_QUEUE_ID = ?";
        DataSelect ds = new DataSelect(where);
        ds.addParam(customerId);
        ds.addParam(instanceId);
        ds.addParam(eventId);
        return getRow(ds);
    }
}
