/*
 * Turns message-send, click and conversion log entries into per-customer counters keyed by a date
 * that each subclass derives from the entry date, such as the start of the month. The constructor
 * picks which column set a given log type fills, and each update builds a stats array whose
 * positions match those columns before passing it, with the date key, to the inherited update.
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

import java.util.Date;

/**
 *  This class is the base class of the date-keyed customer stats table update objects,
 *  such as CUST_MONTH_STATS.
 */

abstract class DBCustDateStats extends DBCustStatsTable {
    /**
     * Field initializers run right after the super call, so the column arrays are already set
     * here. Types 0 and 1 share the send columns, and 4 and 5 share the reply set.
     */
    DBCustDateStats( TransactionManager tm, int logType, String tableName, String keyColumn)
    {
        super( tm, tableName, keyColumn);
        if(   logType == 0
           || logType == 1)
        {
            setDataColumns( this.dataColumnsMS);
        }
        else if( logType == 2)
        {
            setDataColumns( this.dataColumnsTR);
        }
        else if(   logType == 4
                || logType == 5)
        {
            setDataColumns( this.dataColumnsRH);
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
     * Return the key column (date) to be used for this stats object.
     */
    abstract Date getKey( Date entryDate);

    /**
     * An email counts one message and, with link targeting on, its link count; any other message
     * counts one SMS. An email with 3 links gives {1, 3, 0}, an SMS {0, 0, 1}.
     */
    void update( MsgSenderLogEntry entry)
        throws LogEntryException
    {
        boolean isEmail = entry.isEmail();
        Object[] stats = new Object[] {
            (isEmail ? long1 : long0),
            (isEmail ?
                (ProfilerSettings.getInstance().PROFILING_LINK_TARGETING_ENABLED ?
                    getLong( entry.getNumLinks()) : long0) :
                long0),
            (isEmail ? long0 : long1)
        };
        update( entry.getCustomerID(), new CustStatsPermutation( getKey( entry.getDate()),stats));
    }

    private final String[] dataColumnsMS
        = new String[] {
        "Total_Msgs_Sent",
        "Total_Links_Sent",
        "Total_Sms_Sent"
    };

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
            // Each counted click adds one link clicked and the link's click value; the first-click
            // flag comes from the entry, where DBClickHistory.update sets it.
            LinkRow link = entry.getLink();
            Object[] stats = {getLong( entry.isFirstClick()), long1, new Double( link.getClickValue())};
            update( entry.getCustomerID(), new CustStatsPermutation( getKey( entry.getDate()), stats));
        }
    }

    private final String[] dataColumnsTR
        = new String[] {
        "Total_Msgs_Clicked",
        "Total_Links_Clicked",
        "Total_Click_Value"
    };

    void update( ReplyLogEntry entry)
        throws LogEntryException
    {
    }

    private final String[] dataColumnsRH
        = new String[] {
        ""
    };

    void update( ConversionLogEntry entry)
        throws LogEntryException
    {
        Object[] stats = null;
        // Referrals fill only the referred pair and conversions only the converted pair: a 25.0
        // conversion gives {1, 25.0, 0, 0.0}, while a 25.0 referral gives {0, 0.0, 1, 25.0}.
        if( entry.isReferral())
        {
            stats = new Object[] {
                long0, double0,
                long1, new Double( entry.getTotalValue())
            };
        }
        else
        {
            stats = new Object[] {
                long1, new Double( entry.getTotalValue()),
                long0, double0
            };
        }
        update( entry.getCustomerID(), new CustStatsPermutation( getKey( entry.getDate()), stats));
    }


    private final String[] dataColumnsCV
        = new String[] {
            "total_offers_converted",
            "total_conversion_value",
            "total_offers_referred",
            "total_referral_value"
    };

}
