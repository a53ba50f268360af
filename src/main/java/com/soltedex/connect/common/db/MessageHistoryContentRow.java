/*
 * Holds the raw byte content of one message history entry, linked to that entry through
 * message_history_id.
 */
package com.soltedex.connect.common.db;

public final class MessageHistoryContentRow extends DataRow
{

    protected void setRowDefaults()
    {
        
    }
    
    public long getMessageHistoryID()
    {
        return getLong("message_history_id");
    }
    
    public void setMessageHistoryID(long id)
    {
        setLong("message_history_id", id);
    }

    public byte[] getMessageContent()
    {
        return getBytes("content");
    }
    
    public void setMessageContent(byte[] content)
    {
        setBytes("content", content);
    }
}
