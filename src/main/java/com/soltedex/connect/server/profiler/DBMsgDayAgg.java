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

class DBMsgDayAgg extends DBAggTable {
	
	DBMsgDayAgg(
		TransactionManager tm, int logType
	) {
        super(tm, "MSG_DAY_AGG", pkColumns);
        
		// Types 0 and 1 share the send columns, and types 4 and 5 share the reply columns.
		if (logType == 0
			|| logType == 1) {	// message sent / delivered
			setDataColumns(dataColumnsMS);
		}
		else
		if (logType == 2) {	// tracker
			setDataColumns(dataColumnsTR);
		}
		else
		if (logType == 4
			|| logType == 5)	// reply / receivable
		{
			setDataColumns(dataColumnsRH);
		}
		else
		if (logType == 3) {	// conversion
			setDataColumns(dataColumnsCV);
		}
		else {
			Debug.kcassert(false, "logType=" + logType);
		}
    }
    
	AggTableStatsKey createStatsKey(MessageLogEntry entry)
		throws LogEntryException
	{
		// Same key as the domain table but without domain_id, so every domain folds into one row
		// per day.
		Object[] keys = new Object[] {
				getLong(entry.getMessageID()),
				getLong(entry.getCampaignID()),
				getLong(entry.getInstanceID()),
				getLong(entry.getSegmentID()),
				CRMTime.truncToDay(entry.getDate())
		};
		return new AggTableStatsKey(keys);
	}
	
    private static final String pkColumns [] = {
        "message_id",
        "campaign_id",
        "instance_id",
        "segment_id",
        "stat_day"
    };
    
    @Override
    void update(MsgSenderLogEntry entry) throws LogEntryException {
		boolean undelivered = entry.isUndelivered();
		AggTableStatsKey key = createStatsKey(entry);
		// Email and SMS go to separate columns: an email sets only the first three values, any
		// other channel only the last two.
		Number[] values = new Number[] {
				entry.isEmail() ? (undelivered ? long0 : long1) : long0,// if not email, no email messages sent
				entry.isEmail() ? (//if not email, no links sent via email
					ProfilerSettings.getInstance().PROFILING_LINK_REPORTING_ENABLED ?
						(undelivered ? long0 : getLong(entry.getNumLinks())) : long0
					) : long0,
				entry.isEmail() ? (undelivered ? long1 : long0) : long0,
				!entry.isEmail() ? (undelivered ? long0 : long1) : long0,
				!entry.isEmail() ? (undelivered ? long1 : long0) : long0
		};
		update(key, values);
    }
	// Data columns
	private final String dataColumnsMS [] = 
		{ 
			"Total_Msgs_Sent"
			, "Total_Links_Sent"
			, "Total_Undelivered"
			, "Total_SMS_Sent"
			, "Total_SMS_Undelivered"
		};

	// For tracker
    @Override
    void update(TrackerLogEntry entry) throws LogEntryException {
    	
		AggTableStatsKey key = createStatsKey(entry);
		
		Number[] values = new Number[5];
		
		boolean unsubMe = (entry.getLinkID() == LinkRow.UNSUBSCRIBE_ME_TRACK);
		boolean readGif = (entry.getLinkID() == LinkRow.READ_GIF_ID);
		// With link reporting off, only the link columns add zero, as in the sender update.
		boolean noLink = readGif || unsubMe || !ProfilerSettings.getInstance().PROFILING_LINK_REPORTING_ENABLED;
		
		LinkRow link = entry.getLink();
		values[0] = readGif || unsubMe	//read gif or unsub me => don't count it
			? long0
			: getLong(entry.isFirstClick());
		values[1] = noLink	//read gif, unsub me or link reporting off => don't count it
			? long0
			: long1;
		// The link row is used only for real clicks; read-gif and unsubscribe entries skip
		// getClickValue.
		values[2] = noLink	//read gif, unsub me or link reporting off => don't count it
			? double0
			: new Double(link.getClickValue());
		values[3] = readGif && entry.isFirstRead() ? getLong(entry.getMultiplier()) : long0;
		values[4] = unsubMe	//only unsub me counts as an unsubscribe
			? long1
			: long0;

		
		update(key, values);
    }
    // Data columns
    private final String dataColumnsTR[] = {"Total_Msgs_Clicked", "Total_Links_Clicked", "Total_Click_Value", "Total_Msgs_Read", "Total_Unsubscribes"};
	
	// For reply handler
    @Override
    void update(ReplyLogEntry entry) throws LogEntryException {
    	boolean isEmail = entry.isEmail(); //email and SMS replies go to separate columns
		AggTableStatsKey key = createStatsKey(entry);
		Number[]  values = new Number[] {
					isEmail ? getLong(entry.isUnsubscribeReply()) : long0,
					isEmail ? getLong(entry.isBounceReply()) : long0,
					!isEmail ? getLong(entry.isUnsubscribeReply()) : long0,
					!isEmail ? getLong(entry.isBounceReply()) : long0
		};
		update(key, values);
    }
    // Data columns
    private final String dataColumnsRH[] = {"Total_Unsubscribes", "Total_Bounces", "Total_SMS_Unsubscribes", "Total_SMS_Bounced"};
    
    @Override
    void update(ConversionLogEntry entry) throws LogEntryException {
    	if(entry.isExternal())
    		return; //external conversions are not counted
		AggTableStatsKey key = createStatsKey(entry);
		Number[] values = new Number[4];
		// A referral fills the referral pair and a direct conversion fills the offer pair; the
		// other pair gets zeros so the array always has four values.
		if (entry.isReferral()) {
			values[0] = long0;
			values[1] = double0;
			values[2] = long1;
			values[3] = new Double(entry.getTotalValue());
		}
		else {
			values[0] = long1;
			values[1] = new Double(entry.getTotalValue());
			values[2] = long0;
			values[3] = double0;
		}
		update(key, values);
    }
    
    private final String dataColumnsCV[] = {"Total_Offers_Converted", "Total_Conversion_Value", "Total_Offers_Referred", "Total_Referral_Value"};

}
