/*
 * Typed long accessors for one click-history row, keyed by customer, instance, event queue and
 * link ids. Each getter and setter reads or writes its named column through DataRow.
 */
package com.soltedex.connect.server.vc;

import com.soltedex.connect.common.db.DataRow;

public final class VCClickHistoryRow extends DataRow
{
    /**
     * Nothing is preset for a new row; VCLogger.logClicked sets all four ids itself before calling
     * update.
     */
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

    public long getLinkID()
    {
        return getLong("Link_ID");
    }

    public void setLinkID(long id)
    {
        setLong("LINK_ID", id);
    }
}
