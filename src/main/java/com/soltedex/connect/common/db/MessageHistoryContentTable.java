/*
 * Single shared table object for message history content, looked up by the ID of the owning
 * history entry.
 */
package com.soltedex.connect.common.db;

public class MessageHistoryContentTable extends DataTable
{
    private static MessageHistoryContentTable table = new MessageHistoryContentTable();

    public static MessageHistoryContentTable getInstance()
    {
        return table;
    }

    private MessageHistoryContentTable() {
        super("MESSAGE_HISTORY_CONTENT");
    }
    
    
    public MessageHistoryContentRow getRowById(long messageHistoryId)
    {
        // Matches the owning MessageHistoryRow's ID, not a key of the content row itself.
        String where = "MESSAGE_HISTORY_ID = ?";
        DataSelect ds = new DataSelect(where);
        ds.addParam(messageHistoryId);
        return (MessageHistoryContentRow)getRow(ds);
    }
    
}
