/*
 * Records the most recent send, click and conversion dates per customer in CUST_RECENT_STATS. No
 * key column is given, so each permutation carries only its stats array: the entry's block date,
 * written to whichever single column the log type selected.
 */
package com.soltedex.connect.server.profiler;

import com.soltedex.connect.common.db.LinkRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.logger.ConversionLogEntry;
import com.soltedex.connect.server.logger.LogEntryException;
import com.soltedex.connect.server.logger.MsgSenderLogEntry;
import com.soltedex.connect.server.logger.ReplyLogEntry;
import com.soltedex.connect.server.logger.TrackerLogEntry;

/**
 *  This class is the class for CUST_RECENT_STATS table update.
 */

class DBCustRecentStats  extends DBCustStatsTable {
    /**
     * Unlike the date-keyed stats tables, types 0 and 1 pick different columns, so the same send
     * update fills the last message date for type 0 and the last SMS date for type 1.
     */
    DBCustRecentStats( TransactionManager tm, int logType)
    {
        super( tm, "CUST_RECENT_STATS", null);
        if( logType == 0)
        {
            setDataColumns( this.dataColumnsMS);
        }
        else if( logType == 1)
        {
            setDataColumns( this.dataColumnsSS);
        }
        else if( logType == 2)
        {
            setDataColumns( this.dataColumnsTR);
        }
        else if( logType == 4
                || logType == 5)
        {
            // no data columns -- just collect the key.
        }
        else if( logType == 3)
        {
            setDataColumns( this.dataColumnsCV);
        }
        else
        {
            Debug.kcassert( false, "logType="+logType);
        }
    }

    /**
     * Uses the block date rather than the entry date that the other stats tables key on.
     */
    void update( MsgSenderLogEntry entry)
        throws LogEntryException
    {
        Object[] stats = {entry.getBlockDate()};
        update( entry.getCustomerID(), new CustStatsPermutation( stats));
    }

    private final String[] dataColumnsMS
        = new String[] {
            "LAST_MSG_SENT_DATE"
    };
    private final String[] dataColumnsSS = {"LAST_SMS_SENT_DATE"};

    /**
     * Only real clicks count; read-pixel and unsubscribe entries never reach the last click date.
     */
    void update( TrackerLogEntry entry)
        throws LogEntryException
    {
        if( ProfilerSettings.getInstance().PROFILING_LINK_TARGETING_ENABLED)
        {
            if( entry.getLinkID() == LinkRow.READ_GIF_ID)
            {
                return; // don't write to stats table.
            }
            if( entry.getLinkID() == LinkRow.UNSUBSCRIBE_ME_TRACK)
            {
                return; // don't write to stats table.
            }
            Object[] stats = {entry.getBlockDate()};
            update( entry.getCustomerID(), new CustStatsPermutation( stats));
        }
    }

    private final String[] dataColumnsTR
        = new String[] {
            "LAST_LINK_CLICK_DATE"
    };

    void update( ReplyLogEntry entry)
    {
    }

    /**
     * Conversions write their block date on every call, with no link-targeting check.
     */
    void update( ConversionLogEntry entry)
        throws LogEntryException
    {
        Object[] stats = {entry.getBlockDate()};
        update( entry.getCustomerID(), new CustStatsPermutation( stats));
    }

    private final String[] dataColumnsCV = {"last_conversion_date"};
}
