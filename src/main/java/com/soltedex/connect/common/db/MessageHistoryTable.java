/*
 * Single shared table object for message history, with a lookup by the three IDs that identify one
 * sent message.
 */
package com.soltedex.connect.common.db;

public class MessageHistoryTable extends MasterDataTable
{
    private static MessageHistoryTable table = new MessageHistoryTable();

    public static MessageHistoryTable getInstance()
    {
        return table;
    }

    private MessageHistoryTable()
    {
        super("MESSAGE_HISTORY");
    }

    
    public MessageHistoryRow getRowByIds(long customerID
                                         , long instanceID
                                         , long eventQueueID
                                         )
    {
        // All three IDs must match. Because getRow(DataSelect) is the MasterDataTable override, it
        // also adds STATUS_CODE != 9999 when that column exists.
        String where = "CUSTOMER_ID = ? and INSTANCE_ID = ? and EVENT_QUEUE_ID = ?";
        DataSelect ds = new DataSelect(where);
        ds.addParam(customerID);
        ds.addParam(instanceID);
        ds.addParam(eventQueueID);
        return (MessageHistoryRow)getRow(ds);
    }
}
