package com.soltedex.connect.common.db;

import java.util.Date;

/**
 * This class defines the rows of the CUSTOMER_HISTORY_V view.
 */
public final class CustomerHistoryVRow extends CustomerQueueRow {
    /**
     * A no-argument constructor for creating rows of this view.
     */
    public CustomerHistoryVRow() {
    }

    /**
     * Overrides the queue creation date with the view's send time, so both getters here read the
     * same column.
     */
    public Date getCreatedDate() {
        return getDate("Send_Datetime");
    }
    
    public Date getSentDate() {
        return getDate("send_datetime");
    }
}
