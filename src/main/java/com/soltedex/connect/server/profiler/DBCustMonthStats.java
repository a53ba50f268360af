package com.soltedex.connect.server.profiler;

import com.solritra.common.lib.CRMTime;
import com.soltedex.connect.common.db.TransactionManager;

import java.util.Date;

/**
 *  This class is the data model for the CUST_MONTH_STATS table of the profiler.
 */

class DBCustMonthStats extends DBCustDateStats {

    /**
     * Keyed by the month that holds the entry date.
     */
    DBCustMonthStats( TransactionManager tm, int logType)
    {
        super( tm, logType, "CUST_MONTH_STATS", "Stat_Month");
    }

    Date getKey( Date entryDate)
    {
        // Every entry in the same month maps to one key, so their stats land on one row per
        // customer.
        return CRMTime.truncToMonth( entryDate);
    }
}
