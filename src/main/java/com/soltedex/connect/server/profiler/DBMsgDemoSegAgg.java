/*
 * Folds profiler log entries into per-day counters in MSG_DEMO_SEG_AGG, with one row per message,
 * segment, instance, demographic attribute and attribute value. The constructor reads logType and
 * installs the data columns for one kind of entry. The matching update overload then builds a
 * values array in that same column order for each demographic group the entry carries. It passes
 * that array, with a key from createStatsKey, to the inherited update(key, values). An entry with
 * an empty demographic group list changes no rows.
 */
package com.soltedex.connect.server.profiler;

import com.solritra.common.lib.CRMTime;
import com.soltedex.connect.common.db.LinkRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.logger.ConversionLogEntry;
import com.soltedex.connect.server.logger.DemoGroupList;
import com.soltedex.connect.server.logger.LogEntryException;
import com.soltedex.connect.server.logger.MessageLogEntry;
import com.soltedex.connect.server.logger.MsgSenderLogEntry;
import com.soltedex.connect.server.logger.ReplyLogEntry;
import com.soltedex.connect.server.logger.TrackerLogEntry;

class DBMsgDemoSegAgg extends DBAggTable
{
	/**
	 * Key column order; createStatsKey fills its array in exactly this order, so the two must
	 * change together.
	 */
	private static final String[] pkColumns = new String[] {
		"message_id",
		"segment_id",
		"instance_id",
		"attribute_id",
		"attribute_value",
		"stat_day"
	};

	//==========================================================================
	DBMsgDemoSegAgg(TransactionManager tm, int logType)
	{
		super(tm, "MSG_DEMO_SEG_AGG", pkColumns);
		// Each logType installs one column set, and the update overload for that entry kind must
		// build its values array in the same order as those columns.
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
		// An unknown logType leaves no data columns set and is reported through the debug
		// assertion.
		default:
			Debug.kcassert(false, "logType=" + logType);
		}
	}

	//==========================================================================
	private AggTableStatsKey createStatsKey(
		MessageLogEntry entry, long demoID, String demoValue)
		throws LogEntryException
	{
		Object[] keys = new Object[6];
		keys[0] = getLong(entry.getMessageID());
		keys[1] = getLong(entry.getSegmentID());
		keys[2] = getLong(entry.getInstanceID());
		keys[3] = getLong(demoID);
		keys[4] = demoValue;
		// Truncating the time to its day puts every entry from the same day with the same other
		// key values on one row, so the counts add up per day.
		keys[5] = CRMTime.truncToDay(entry.getDate());

		return new AggTableStatsKey(keys);
	}

	//==========================================================================
	private final String[] dataColumnsMS = new String[] {
		"Total_Msgs_Sent",
		"Total_Links_Sent",
		"Total_Undelivered",
		"Total_SMS_Sent",
		"Total_SMS_Undelivered"
	};
	/**
	 * Counts one send per demographic group, with email and SMS in separate columns. For example,
	 * a delivered email with 3 links gives {1,3,0,0,0}, an undelivered email gives {0,0,1,0,0}, a
	 * delivered SMS gives {0,0,0,1,0} and an undelivered SMS gives {0,0,0,0,1}.
	 */
	void update(MsgSenderLogEntry entry)
		throws LogEntryException
	{
		boolean undelivered = entry.isUndelivered();

		DemoGroupList list = entry.getDemoGroups();

		for (int i=0; i<list.getSize(); i++)
		{
			AggTableStatsKey key = createStatsKey(entry, list.getIDAt(i),
				list.getValueAt(i));
			Number[] values = new Number[] {
				entry.isEmail()?(undelivered?long0:long1):long0,
				entry.isEmail()?(undelivered?long0:getLong(entry.getNumLinks())):long0,
				entry.isEmail()?(undelivered?long1:long0):long0,
				entry.isEmail()?long0:(undelivered?long0:long1),
				entry.isEmail()?long0:(undelivered?long1:long0)};
			update(key, values);
		}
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
	 * A normal link click adds 1 to links clicked plus the link's click value, and adds 1 to msgs
	 * clicked only on the first click. A read-gif hit adds the multiplier to msgs read on the
	 * first read only, and an unsubscribe hit adds 1 to unsubscribes. For example, a repeat click
	 * on a link worth 2.5 with link reporting on gives {0,1,2.5,0,0}.
	 */
	void update(TrackerLogEntry entry)
		throws LogEntryException
	{
		DemoGroupList list = entry.getDemoGroups();

		boolean unsubMe = entry.getLinkID() == LinkRow.UNSUBSCRIBE_ME_TRACK;
		boolean readGif = entry.getLinkID() == LinkRow.READ_GIF_ID;
		// With link reporting off, only the link columns (links clicked, click value) add zero.
		boolean noLink = readGif || unsubMe || !ProfilerSettings.getInstance().PROFILING_LINK_REPORTING_ENABLED;

		Number[] values = new Number[5];
		// The link is dereferenced only when noLink is false, that is, for a real tracked link
		// with reporting on.
		LinkRow link = entry.getLink();
		values[0] = readGif||unsubMe?long0:getLong(entry.isFirstClick());
		values[1] = noLink?long0:long1;
		values[2] = noLink?double0:new Double(link.getClickValue());
		values[3] = readGif?
				(entry.isFirstRead()?getLong(entry.getMultiplier()):long0)
			:long0;
		values[4] = unsubMe?long1:long0;

		// The same values array serves every group, since none of the counts depend on the group.
		for (int i=0; i<list.getSize(); i++)
		{
			AggTableStatsKey key = createStatsKey(entry, list.getIDAt(i),
				list.getValueAt(i));
			update(key, values);
		}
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
	 * into 0 or 1. For example, an email bounce gives {0,1,0,0} and an SMS unsubscribe gives
	 * {0,0,1,0}.
	 */
	void update(ReplyLogEntry entry)
		throws LogEntryException
	{
		DemoGroupList list = entry.getDemoGroups();

		boolean isEmail = entry.isEmail();

		for (int i=0; i<list.getSize(); i++) {
			AggTableStatsKey key = createStatsKey(entry, list.getIDAt(i),
				list.getValueAt(i));
			Number[] values = new Number[] {
				isEmail?getLong(entry.isUnsubscribeReply()):long0,
				isEmail?getLong(entry.isBounceReply()):long0,
				isEmail?long0:getLong(entry.isUnsubscribeReply()),
				isEmail?long0:getLong(entry.isBounceReply())};
			update(key, values);
		}
	}

	//==========================================================================
	private final String[] dataColumnsCV = new String[] {
		"Total_Offers_Converted",
		"Total_Conversion_Value",
		"Total_Offers_Referred",
		"Total_Referral_Value"
	};
	/**
	 * External conversions add nothing. Any other conversion goes to either the conversion columns
	 * or the referral columns for each group. For example, a referral worth 50 gives
	 * {0,0.0,1,50.0} and a plain conversion worth 50 gives {1,50.0,0,0.0}.
	 */
	void update(ConversionLogEntry entry)
		throws LogEntryException
	{
		if (entry.isExternal())
			return;

		// Boxed once outside the loop because the total is the same for every group.
		Double total = new Double(entry.getTotalValue());

		DemoGroupList list = entry.getDemoGroups();
		for (int i=0; i<list.getSize(); i++) {
			AggTableStatsKey key = createStatsKey(entry, list.getIDAt(i), list.getValueAt(i));
			Number[] values = new Number[4];
			if (entry.isReferral()) {
				values[0] = long0;
				values[1] = double0;
				values[2] = long1;
				values[3] = total;
			}
			else {
				values[0] = long1;
				values[1] = total;
				values[2] = long0;
				values[3] = double0;
			}
			update(key, values);
		}
	}
}
