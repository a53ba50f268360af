/*
 * Keeps per-day SMPP statistics in SMPP_DAY_AGG, keyed by SMPP server, message, campaign,
 * instance, segment and day. The constructor picks, from the log type, which data columns this
 * instance feeds. Each update overload builds a key from the entry and a value array lined up with
 * those columns, then passes both to the inherited update. Email entries are skipped, and tracker
 * and conversion entries add nothing.
 */
package com.soltedex.connect.server.profiler;

import com.solritra.common.lib.CRMTime;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.logger.ConversionLogEntry;
import com.soltedex.connect.server.logger.LogEntryException;
import com.soltedex.connect.server.logger.MessageLogEntry;
import com.soltedex.connect.server.logger.MsgSenderLogEntry;
import com.soltedex.connect.server.logger.ReplyLogEntry;
import com.soltedex.connect.server.logger.TrackerLogEntry;

class DBSmppDayAgg extends DBAggTable
{
    
    
    
    DBSmppDayAgg(TransactionManager tm, int logType)
    {
        
        // Only the static pkColumns can be passed to super. The instance data-column arrays are
        // initialised after super returns, so they are applied below with setDataColumns.
        super(tm, "SMPP_DAY_AGG", pkColumns);


        
        if (logType == Profiler.LOG_TYPE_TRACKER ||
            logType == Profiler.LOG_TYPE_COMPOSER||
            logType == Profiler.LOG_TYPE_RECEIVER ||
            logType == Profiler.LOG_TYPE_CONVERSION)
        {
            // these log types contribute no data columns to this table
        }
        
        else if (logType == Profiler.LOG_TYPE_SMPP_COMPOSER)
            setDataColumns(dataColumnsMS);
        else if (logType == Profiler.LOG_TYPE_SMPP_RECEIVER)
            setDataColumns(dataColumnsRH);
        else
            Debug.kcassert(false, "logType="+logType);
    }

    
    /**
     * Truncating the date to the day makes every entry from the same day with the same five IDs
     * share one key. Array positions match the order of pkColumns.
     */
    AggTableStatsKey createStatsKey(MessageLogEntry entry)
        throws LogEntryException
    {
        Object objArray[] = new Object[6];
        objArray[0] = getLong(entry.getSmppServerID());
        objArray[1] = getLong(entry.getMessageID());
        objArray[2] = getLong(entry.getCampaignID());
        objArray[3] = getLong(entry.getInstanceID());
        objArray[4] = getLong(entry.getSegmentID());
        objArray[5] = CRMTime.truncToDay(entry.getDate());
        return new AggTableStatsKey(objArray);
    }



    private static final String pkColumns[] = {
            "smppserver_id",
        "message_id",
        "campaign_id",
        "instance_id",
        "segment_id",
        "stat_day",
    };

    
    void update(MsgSenderLogEntry entry) throws LogEntryException
    {
        
        if (entry.isEmail())
            return;
        
        boolean undelivered = entry.isUndelivered();
        AggTableStatsKey key = createStatsKey(entry);
        // An undelivered message gives {long0, long1} and any other gives {long1, long0}, matching
        // Total_SMS_Sent then Total_SMS_Undelivered.
        Number dataValues[] = {
                undelivered ? long0 : long1,                
                undelivered ? long1 : long0,                
                
            };
        update(key, dataValues);
    }
    
    private final String dataColumnsMS[] = {
        "Total_SMS_Sent",
        "Total_SMS_Undelivered",
    };

    void update(TrackerLogEntry entry) throws LogEntryException
    {
        return;
    }

    
    void update(ReplyLogEntry entry) throws LogEntryException
    {
        
        if (entry.isEmail())
            return;
        
        
        AggTableStatsKey key = createStatsKey(entry);
        
        // Each boolean flag is turned into a number by getLong, in the order
        // Total_SMS_Unsubscribes then Total_SMS_Bounced.
        Number dataValues[] = {
                getLong(entry.isUnsubscribeReply()),      
                getLong(entry.isBounceReply()),       
                
            };
        update(key, dataValues);
    }
    
    private final String dataColumnsRH[] = {
        "Total_SMS_Unsubscribes",
        "Total_SMS_Bounced"
    };

    void update(ConversionLogEntry entry) throws LogEntryException
    {
    }

}
