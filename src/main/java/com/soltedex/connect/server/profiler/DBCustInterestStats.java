/*
 * Keeps per-customer, per-interest counters in CUST_INTEREST_STATS, keyed by interest ID. The
 * constructor picks the columns for a log type, and each update walks the interest IDs attached to
 * a link or a conversion, passing one stats array per interest to the inherited update, with the
 * entry date truncated to the day as the last column. Send and click entries count only when link
 * targeting is enabled; conversions count regardless.
 */
package com.soltedex.connect.server.profiler;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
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
 *  This class is the interest stats DB table update object.
 */

class DBCustInterestStats extends DBCustStatsTable {
    /**
     * Types 0 and 1 share the send columns.
     */
    DBCustInterestStats( TransactionManager tm, int logType)
    {
        super( tm, "CUST_INTEREST_STATS", "Interest_ID");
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
            // no data columns -- just collect keys.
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
     * Only email sends count: every interest of every link gets one link-sent entry stamped with
     * the day, so a link carrying interests 7 and 9 yields two permutations, one per interest.
     */
    void update( MsgSenderLogEntry entry)
        throws LogEntryException
    {
        if( ProfilerSettings.getInstance().PROFILING_LINK_TARGETING_ENABLED)
        {
            if( entry.isEmail())
            {
                Date date = CRMTime.truncToDay( entry.getDate());

                VArray linkRows = entry.getLinks();
                for( int iLink = 0; iLink < linkRows.size(); iLink++)
                {
                    LinkRow link = (LinkRow)linkRows.elementAt( iLink);
                    Long offers = long1;
                    long[] interests = link.getInterestIDs();
                    for( int iInterests = 0; iInterests < interests.length; iInterests++)
                    {
                        Long key = getLong( interests[iInterests]);
                        Object[] stats = {offers, date};
                        update( entry.getCustomerID(), new CustStatsPermutation( key, stats));
                    }
                }
            }
        }
    }

    /**
     * Order matches the {count, date} arrays built by the send update.
     */
    private final String[] dataColumnsMS
        = new String[] {
            "Total_Links_Sent",
            "Last_Link_Sent_Date"
    };

    /**
     * A real click adds, for each interest on the clicked link, one click, the link's click value
     * and the day of the click; a link without interests adds nothing.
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
            LinkRow link = entry.getLink();
            Long offers = long1;
            Date date = CRMTime.truncToDay( entry.getDate());
            long[] interests = entry.getLink().getInterestIDs();
            for( int i = 0; i < interests.length; i++)
            {
                Long key = getLong( interests[i]);
                Object[] stats = {long1, new Double( link.getClickValue()), date};
                update( entry.getCustomerID(), new CustStatsPermutation( key, stats));
            }
        }
    }

    private final String[] dataColumnsTR
        = new String[] {
            "Total_Links_Clicked",
            "Total_Click_Value",
            "Last_Link_Click_Date"
    };

    void update( ReplyLogEntry entry)
    {
    }

    /**
     * Each interest takes its own subtotal by index, so subtotals must be at least as long as the
     * interest IDs; interests {4, 8} with subtotals {10.0, 5.5} on a non-referral give {1, 10.0,
     * 0, 0.0, day} and {1, 5.5, 0, 0.0, day}, and a referral moves those values into the referred
     * pair.
     */
    void update( ConversionLogEntry entry)
        throws LogEntryException
    {
        Date date = CRMTime.truncToDay( entry.getDate());

        long[] interests = entry.getInterestIDs();
        double[] subtotals = entry.getSubtotals();
        for( int i = 0; i < interests.length; i++)
        {
            Long key = getLong( interests[i]);
            Double value = new Double( subtotals[i]);
            Object[] stats = new Object[] {
                (entry.isReferral() ? long0 : long1), (entry.isReferral() ? double0 : value),
                (entry.isReferral() ? long1 : long0), (entry.isReferral() ? value : double0),
                date
            };
            update( entry.getCustomerID(), new CustStatsPermutation( key, stats));
        }

    }


    private final String[] dataColumnsCV
        = new String[] {
            "total_offers_converted",
            "total_conversion_value",
            "total_offers_referred",
            "total_referral_value",
            "last_conversion_date"
    };

}
