/*
 * Builds per-domain daily aggregates keyed by domain, message, campaign, instance, segment and
 * day. The constructor picks the data columns from the log type. Each update overload builds a
 * value array whose positions line up one-to-one with those columns and passes it with the key to
 * the inherited update.
 */
package com.soltedex.connect.server.profiler;

import com.solritra.common.lib.CRMTime;
import com.soltedex.connect.common.db.LinkRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.logger.ConversionLogEntry;
import com.soltedex.connect.server.logger.LogEntryException;
import com.soltedex.connect.server.logger.MessageLogEntry;
import com.soltedex.connect.server.logger.MsgSenderLogEntry;
import com.soltedex.connect.server.logger.ReplyLogEntry;
import com.soltedex.connect.server.logger.TrackerLogEntry;

class DBDomainDayAgg extends DBAggTable {
	
	DBDomainDayAgg(
		TransactionManager tm, int logType
	) {
        super(tm, "DOMAIN_DAY_AGG", pkColumns);
        
        // Log types 1 and 5 set no data columns; any type outside 0 to 5 fails the assertion.
        if (logType == 0) {	// message sent
        	setDataColumns(dataColumnsMS);
        }
		else
		if (logType == 1)	// no data columns
		{
			;
		}
        else
        if (logType == 2) {	// tracker
        	setDataColumns(dataColumnsTR);
        }
        else
        if (logType == 4) {	// reply
        	setDataColumns(dataColumnsRH);
        }
        else
        if (logType == 3) {	// conversion
        	setDataColumns(dataColumnsCV);
        }
        else
        if (logType == 5)	// no data columns
		{
        ;
		}
        else {
        	Debug.kcassert(false, "logType=" + logType);
        }
    }
    
	AggTableStatsKey createStatsKey(MessageLogEntry entry)
		throws LogEntryException
	{
		// The order must match pkColumns. Truncating the date to the day lets every entry from the
		// same day share one key.
		Object[] keys = new Object[] {
				getLong(entry.getDomainID()),
				getLong(entry.getMessageID()),
				getLong(entry.getCampaignID()),
				getLong(entry.getInstanceID()),
				getLong(entry.getSegmentID()),
				CRMTime.truncToDay(entry.getDate())
		};
		return new AggTableStatsKey(keys);
	}
	
    private static final String pkColumns [] = {
    	"domain_id",
        "message_id",
        "campaign_id",
        "instance_id",
        "segment_id",
        "stat_day"
    };
    
    @Override
    void update(MsgSenderLogEntry entry) throws LogEntryException {
    	if (!entry.isEmail()) //non-email messages are not counted per domain
    		return;
		boolean undelivered = entry.isUndelivered();
		AggTableStatsKey key = createStatsKey(entry);
		// For example, a delivered email with 3 links and link reporting on gives {1, 3, 0}, and
		// an undelivered one gives {0, 0, 1}.
		Number[] values = new Number[] {
				undelivered ? long0 : long1,
				ProfilerSettings.getInstance().PROFILING_LINK_REPORTING_ENABLED
					? (undelivered ? long0 : getLong(entry.getNumLinks())) : long0,
				undelivered ? long1 : long0
		};
		update(key, values);
    }
	// Data columns
	private final String dataColumnsMS [] = 
		{ 
			"Total_Msgs_Sent"
			, "Total_Links_Sent"
			, "Total_Undelivered"
		};

	// For tracker
    @Override
    void update(TrackerLogEntry entry) throws LogEntryException {
    	
		AggTableStatsKey key = createStatsKey(entry);
		
		Number[] values = new Number[4];
		
		boolean unsubMe = (entry.getLinkID() == LinkRow.UNSUBSCRIBE_ME_TRACK);
		boolean readGif = (entry.getLinkID() == LinkRow.READ_GIF_ID);
		
		// A read-gif hit adds the entry's multiplier to Total_Msgs_Read only on the first read. An
		// unsubscribe link counts one unsubscribe and no click.
		values[0] = readGif || unsubMe	//read gif or unsub me => don't count it
			? long0
			: getLong(entry.isFirstClick());
		// With link reporting off, links clicked add zero, as in the sender update.
		values[1] = readGif || unsubMe || !ProfilerSettings.getInstance().PROFILING_LINK_REPORTING_ENABLED
			? long0
			: long1;
		values[2] = readGif && entry.isFirstRead() ? getLong(entry.getMultiplier()) : long0;
		values[3] = unsubMe	//only unsub me counts as an unsubscribe
			? long1
			: long0;

		
		update(key, values);
    }
    // Data columns
    private final String dataColumnsTR[] = {"Total_Msgs_Clicked", "Total_Links_Clicked", "Total_Msgs_Read", "Total_Unsubscribes"};
	
	// For reply handler
    @Override
    void update(ReplyLogEntry entry) throws LogEntryException {
    	if (!entry.isEmail()) //non-email replies are not counted per domain
    		return;
		AggTableStatsKey key = createStatsKey(entry);
		// Each boolean becomes 1 or 0 through getLong, in the order of dataColumnsRH.
		Number[]  values = new Number[] {
					getLong(entry.isUnsubscribeReply()),
					getLong(entry.isBounceReply())
		};
		update(key, values);
    }
    // Data columns
    private final String dataColumnsRH[] = {"Total_Unsubscribes", "Total_Bounces"};
    
	/**
	 * Conversions add nothing per domain, which fits the empty dataColumnsCV.
	 */
	@Override
	void update(ConversionLogEntry entry) throws LogEntryException {
	}

	private final String dataColumnsCV[] = {};

}
