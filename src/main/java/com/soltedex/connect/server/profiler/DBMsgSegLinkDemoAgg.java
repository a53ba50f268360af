/*
 * Aggregates profiler log entries into MSG_SEG_LINK_DEMO_AGG, with one row per message, segment,
 * link, instance, demographic attribute, attribute value and day. It combines the per-link
 * breakdown with the demographic one. Each entry fans out to one update for each link and
 * demographic group pair, with values in the column order the constructor chose from logType.
 * Reply entries have no columns here and are ignored, and sender and tracker entries add nothing
 * while link reporting is disabled.
 */
package com.soltedex.connect.server.profiler;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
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

class DBMsgSegLinkDemoAgg extends DBAggTable
{
	/**
	 * createStatsKey fills its seven-element array in this same order, so the two must change
	 * together.
	 */
	private static final String[] pkColumns = new String[] {
		"message_id",
		"segment_id",
		"link_id",
		"instance_id",
		"attribute_id",
		"attribute_value",
		"stat_day"
	};

	//==========================================================================
	DBMsgSegLinkDemoAgg(TransactionManager tm, int logType)
	{
		super(tm, "MSG_SEG_LINK_DEMO_AGG", pkColumns);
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
			// reply handler entries have no columns here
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
	private AggTableStatsKey createStatsKey(
		MessageLogEntry entry, LinkRow link, long demoID, String demoValue)
		throws LogEntryException
	{
		Object[] keys = new Object[7];
		keys[0] = getLong(entry.getMessageID());
		keys[1] = getLong(entry.getSegmentID());
		keys[2] = getLong(link.getID());
		keys[3] = getLong(entry.getInstanceID());
		keys[4] = getLong(demoID);
		keys[5] = demoValue;
		keys[6] = CRMTime.truncToDay(entry.getDate());
		return new AggTableStatsKey(keys);
	}

	//==========================================================================
	private final String[] dataColumnsMS = new String[] {
		"Total_Links_Sent"
	};
	/**
	 * The nested loops make one row update per link and group, each adding 1 to Total_Links_Sent;
	 * for example, 3 links and 2 demographic groups make 6 updates. An email with no links or no
	 * groups adds nothing.
	 */
	void update(MsgSenderLogEntry entry)
		throws LogEntryException
	{
		if (!ProfilerSettings.getInstance().PROFILING_LINK_REPORTING_ENABLED)
		{
			return;
		}
		if (!entry.isEmail())
		{
			return;
		}

		DemoGroupList dgl = entry.getDemoGroups();

		VArray linkRows = entry.getLinks();
		for (int iLink=0; iLink<linkRows.size(); ++iLink)
		{
			LinkRow link = (LinkRow)linkRows.elementAt(iLink);
			for (int iDGL=0; iDGL<dgl.getSize(); ++iDGL)
			{
				AggTableStatsKey key = createStatsKey(
					entry, link, dgl.getIDAt(iDGL), dgl.getValueAt(iDGL));
				Number[] values = new Number[] {
					long1
				};
				update(key, values);
			}
		}
	}

	//==========================================================================
	private final String[] dataColumnsTR = new String[] {
		"Total_Links_Clicked",
		"Total_Click_Value"
	};
	/**
	 * Only ordinary link clicks count. For the clicked link, each demographic group's row gets one
	 * click plus the link's click value, and repeat clicks count too.
	 */
	void update(TrackerLogEntry entry)
		throws LogEntryException
	{
		if (!ProfilerSettings.getInstance().PROFILING_LINK_REPORTING_ENABLED)
		{
			return;
		}
		// read-tracking gif
		if (entry.getLinkID() == LinkRow.READ_GIF_ID)
		{
			return;
		}
		// unsubscribe link
		if (entry.getLinkID() == LinkRow.UNSUBSCRIBE_ME_TRACK)
		{
			return;
		}
		LinkRow link = entry.getLink();
		DemoGroupList list = entry.getDemoGroups();
		for (int i=0; i<list.getSize(); i++) {
			AggTableStatsKey key = createStatsKey(entry, link, list.getIDAt(i), list.getValueAt(i));
			Number[] values = new Number[] {
				long1, new Double(link.getClickValue())
			};
			update(key, values);
		}
	}

	//==========================================================================
	void update(ReplyLogEntry entry)
	{
		// not used by this table
	}

	//==========================================================================
	private final String[] dataColumnsCV = new String[] {
		"Total_Offers_Converted",
		"Total_Conversion_Value",
		"Total_Offers_Referred",
		"Total_Referral_Value"
	};
	/**
	 * External conversions are skipped. Every other conversion is credited to the entry's link for
	 * each demographic group, split between the conversion and referral columns; for example, a
	 * referral worth 50 adds {0,0.0,1,50.0} per group.
	 */
	void update(ConversionLogEntry entry)
		throws LogEntryException
	{
		if (entry.isExternal())
			return;

		// Boxed once because the total is the same for each group.
		Double total = new Double(entry.getTotalValue());

		LinkRow link = entry.getLink();
		DemoGroupList list = entry.getDemoGroups();
		for (int i=0; i<list.getSize(); i++) {
			AggTableStatsKey key = createStatsKey(entry, link, list.getIDAt(i), list.getValueAt(i));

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
