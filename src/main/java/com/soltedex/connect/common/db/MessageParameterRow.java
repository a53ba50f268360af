/*
 * Parameter row that adds a message_id column, read and written as a long.
 */
package com.soltedex.connect.common.db;

public final class MessageParameterRow extends ParameterBaseRow
{
    @Override
    public long getMessageID()
    {
        return(getLong("message_id"));
    }
    
    public void setMessageID(long id)
    {
        setLong("message_id",id);
    }
}
