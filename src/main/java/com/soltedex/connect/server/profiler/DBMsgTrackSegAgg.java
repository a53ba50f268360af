/*
 * Keeps per-day totals in MSG_TRACK_SEG_AGG for each message, segment and instance, with no link
 * or demographic breakdown, so each entry updates at most one row. The constructor chooses the
 * column set for one entry kind from logType. The matching update overload builds values in that
 * column order and passes them, with a key from createStatsKey, to the inherited update(key,
 * values). Sender, tracker and reply entries always update their row, while external conversions
 * update nothing.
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

class DBMsgTrackSegAgg extends DBAggTable
{
	/**
	 * This order must match the key array built in createStatsKey.
	 */
	private static final String[] pkColumns = new String[] {
		"message_id",
		"segment_id",
		"instance_id",
		"stat_day"
	};

	//==========================================================================
	DBMsgTrackSegAgg(TransactionManager tm, int logType)
	{
		super(tm, "MSG_TRACK_SEG_AGG", pkColumns);
		switch (logType) {
		case 0:
		case 1:
			// message sender entries
			setDataColumns(dataColumnsMS);
			break;
		case 2:
			// tracker entries
			setDataColumns(dataColumnsTR);
			break;
		case 4:
		case 5:
			// reply handler entries
			setDataColumns(dataColumnsRH);
			break;
		case 3:
			// conversion entries
			setDataColumns(dataColumnsCV);
			break;
		default:
			Debug.kcassert(false, "logType=" + logType);
		}
	}

	//==========================================================================
	private AggTableStatsKey createStatsKey(MessageLogEntry entry)
		throws LogEntryException
	{
		Object[] keys = new Object[4];
		keys[0] = getLong(entry.getMessageID());
		keys[1] = getLong(entry.getSegmentID());
		keys[2] = getLong(entry.getInstanceID());
		// All entries for one message, segment and instance on the same day land on one row.
		keys[3] = CRMTime.truncToDay(entry.getDate());
		return new AggTableStatsKey(keys);
	}

	//==========================================================================
	private final String[] dataColumnsMS = new String[] {
		"Total_Msgs_Sent",
		"Total_Links_Sent",
		"Total_Undelivered",
		"Total_sms_sent",
		"Total_sms_undelivered"
	};
	/**
	 * Email and SMS sends use separate columns. Total_Links_Sent takes the entry's link count only
	 * for delivered email with link reporting on, and 0 otherwise. For example, a delivered email
	 * with 3 links gives {1,0,0,0,0} with reporting off and {1,3,0,0,0} with reporting on.
	 */
	void update(MsgSenderLogEntry entry)
		throws LogEntryException
	{
		boolean undelivered = entry.isUndelivered();

		AggTableStatsKey key = createStatsKey(entry);

		Number[] values = new Number[] {
			entry.isEmail()?(undelivered?long0:long1):long0,
			entry.isEmail()
			?(ProfilerSettings.getInstance().PROFILING_LINK_REPORTING_ENABLED
			 ?(undelivered?long0:getLong(entry.getNumLinks()))
			 :long0)
			:long0,
			entry.isEmail()?(undelivered?long1:long0):long0,
			entry.isEmail()?long0:(undelivered?long0:long1),
			entry.isEmail()?long0:(undelivered?long1:long0)};
		update(key, values);
	}

	//==========================================================================
	private final String[] dataColumnsTR = new String[] {
		"Total_Msgs_Clicked",
		"Total_Links_Clicked",
		"Total_Click_Value",
		"Total_Msgs_Read",
		"Total_Unsubscribes"
	};
	/**
	 * First clicks count once toward msgs clicked, while every ordinary click counts toward links
	 * clicked. Read-gif hits add the multiplier to msgs read on the first read only, and
	 * unsubscribe hits add 1 to unsubscribes. For example, a first read with multiplier 1 gives
	 * {0,0,0.0,1,0}.
	 */
	void update(TrackerLogEntry entry)
		throws LogEntryException
	{
		boolean unsubMe = entry.getLinkID() == LinkRow.UNSUBSCRIBE_ME_TRACK;
		boolean readGif = entry.getLinkID() == LinkRow.READ_GIF_ID;
		// With link reporting off, only the link columns (links clicked, click value) add zero,
		// as in the sender update.
		boolean noLink = readGif || unsubMe || !ProfilerSettings.getInstance().PROFILING_LINK_REPORTING_ENABLED;
		AggTableStatsKey key = createStatsKey(entry);

		Number[] values = new Number[5];
		// The link is read only when noLink is false, so read-gif and unsubscribe hits never touch
		// it.
		LinkRow link = entry.getLink();
		values[0] = readGif||unsubMe?long0:getLong(entry.isFirstClick());
		values[1] = noLink?long0:long1;
		values[2] = noLink?double0:new Double(link.getClickValue());
		values[3] = readGif?
				(entry.isFirstRead()?getLong(entry.getMultiplier()):long0)
			:long0;
		values[4] = unsubMe?long1:long0;

		update(key, values);
	}

	//==========================================================================
	private final String[] dataColumnsRH = new String[] {
		"Total_Unsubscribes",
		"Total_Bounces",
		"Total_Sms_Unsubscribes",
		"Total_Sms_Bounced"
	};
	/**
	 * Email replies fill the first two columns and SMS replies the last two, with each flag turned
	 * into 0 or 1. A reply flagged as both an unsubscribe and a bounce adds to both of its
	 * columns.
	 */
	void update(ReplyLogEntry entry)
		throws LogEntryException
	{
		boolean isEmail = entry.isEmail();

		AggTableStatsKey key = createStatsKey(entry);

		Number[] values = new Number[] {
			isEmail?getLong(entry.isUnsubscribeReply()):long0,
			isEmail?getLong(entry.isBounceReply()):long0,
			isEmail?long0:getLong(entry.isUnsubscribeReply()),
			isEmail?long0:getLong(entry.isBounceReply())};
		update(key, values);
	}

	//==========================================================================
	private final String[] dataColumnsCV = new String[] {
		"Total_Offers_Converted",
		"Total_Conversion_Value",
		"Total_Offers_Referred",
		"Total_Referral_Value"
	};
	/**
	 * External conversions are skipped. For any other conversion, a referral worth 30 adds
	 * {0,0.0,1,30.0} and a plain conversion worth 30 adds {1,30.0,0,0.0}.
	 */
	void update(ConversionLogEntry entry)
		throws LogEntryException
	{
		if (entry.isExternal())
			return;

		AggTableStatsKey key = createStatsKey(entry);

		Number[] values = new Number[4];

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
}
