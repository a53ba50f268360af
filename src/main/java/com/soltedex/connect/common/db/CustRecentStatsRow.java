/*
 * Typed accessors over one DataRow of per-customer bounce and reply statistics: a bounce count,
 * first and last bounce dates, and a last reply date, keyed by customer id. setID is overridden to
 * assert, so callers set the key through setCustomerID instead.
 */
package com.soltedex.connect.common.db;

import com.soltedex.connect.common.lib.Debug;

import java.util.Date;

public final class CustRecentStatsRow extends DataRow {
    protected void setRowDefaults() { }

    /**
     * Not allowed; asserts.
     * 
     * <p>The ID for this table is always the CustomerID,
     * so this operation is not allowed.</p>
     */
    public void setID(long id) { Debug.kcassert(false); }
    
    public long getCustomerID() { return getLong(Fields.CUSTOMER_ID); }
    public void setCustomerID(long id) { setLong(Fields.CUSTOMER_ID, id); }
    
    public long getTotalBounces() { return getLong(Fields.TOTAL_BOUNCES); }
    /**
     * Replaces the stored count with the given value; it does not add to it.
     */
    public void setTotalBounces(long count) { setLong(Fields.TOTAL_BOUNCES, count); }
    
    public Date getLastBounceDate() { return getDate(Fields.LAST_BOUNCE_DATE); }
    public void setLastBounceDate(Date d) { setDate(Fields.LAST_BOUNCE_DATE, d); }
    
    public Date getFirstBounceDate() { return getDate(Fields.FIRST_BOUNCE_DATE); }
    public void setFirstBounceDate(Date d) { setDate(Fields.FIRST_BOUNCE_DATE, d); }
    
    public Date getLastReplyDate() { return getDate(Fields.LAST_REPLY_DATE); }
    public void setLastReplyDate(Date d) { setDate(Fields.LAST_REPLY_DATE, d); }
    
    private static class Fields {
        public static final String CUSTOMER_ID = "customer_id";
        public static final String TOTAL_BOUNCES = "total_bounces";
        public static final String LAST_BOUNCE_DATE = "last_bounce_date";
        public static final String FIRST_BOUNCE_DATE = "first_bounce_date";
        /**
         * The stored column is named last_repl_date, which is what the last reply date accessors
         * read and write.
         */
        public static final String LAST_REPLY_DATE = "last_repl_date";
    }
}
