/*
 * Typed accessors for one email-history row: customer, instance and event queue ids plus the
 * message size, kept in the msg_size column. VCLogger.log(MessageContext, long) creates one such
 * row per call and sets all four values.
 */
package com.soltedex.connect.server.vc;

import com.soltedex.connect.common.db.DataRow;

public final class VCEmailHistoryRow extends DataRow
{
    protected void setRowDefaults()
    {
        // leave blank
    }

    public long getCustomerID()
    {
        return getLong("CUSTOMER_ID");
    }

    public void setCustomerID(long id)
    {
        setLong("CUSTOMER_ID", id);
    }

    public long getInstanceID()
    {
        return getLong("INSTANCE_ID");
    }

    public void setInstanceID(long id)
    {
        setLong("INSTANCE_ID", id);
    }

    public long getEventQueueID()
    {
        return getLong("EVENT_QUEUE_ID");
    }

    public void setEventQueueID(long id)
    {
        setLong("EVENT_QUEUE_ID", id);
    }

    public long getSize()
    {
        return getLong("msg_size");
    }

    public void setSize(long size)
    {
        setLong("msg_size", size);
    }
    
}
