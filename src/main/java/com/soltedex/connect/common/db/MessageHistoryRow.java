/*
 * Records one message sent to a customer, identified by customer, instance and event queue IDs,
 * with a format type and status. Its byte content sits in a separate table and is loaded on first
 * request.
 */
package com.soltedex.connect.common.db;

import java.util.Date;

public final class MessageHistoryRow extends MasterDataRow
{
    protected void setRowDefaults()
    {
        
    }
    
    public long getCustomerID()
    {
        return getLong("customer_id");
    }
    
    public void setCustomerID(long id)
    {
        setLong("customer_id", id);
    }
    
    public long getInstanceID()
    {
        return getLong("instance_id");
    }
    
    public void setInstanceID(long id)
    {
        setLong("instance_id", id);
    }
    
    public long getEventQueueID()
    {
        return getLong("event_queue_id");
    }
    
    public void setEventQueueID(long id)
    {
        setLong("event_queue_id", id);
    }
    
    public int getFormatTypeCode()
    {
        return getInt("format_type_code");
    }
    
    public void setFormatTypeCode(int type)
    {
        setInt("format_type_code", type);
    }
    
    /**
     * Cached after the first call to getContentRow, so later calls do not query again.
     */
    private MessageHistoryContentRow contentRow;

    public MessageHistoryContentRow getContentRow() 
    {
        if (contentRow == null) {
            // Uses this row's own ID as the MESSAGE_HISTORY_ID key in the content table.
            contentRow = MessageHistoryContentTable.getInstance().getRowById(this.getID());
        }
        return contentRow;
    }
    
    public Date getSendDatetime()
    {
        return getDate("send_datetime");
    }
    
    public int getStatusCode()
    {
        return getInt("status_code");
    }
    
    public String getStatusString()
    {
        // The status is decoded through the CUSTOMER_QUEUE code set, not through this table's own
        // code set.
        return CodeTable.getInstance().decode("CUSTOMER_QUEUE", "STATUS_CODE", getStatusCode());
    }
}
