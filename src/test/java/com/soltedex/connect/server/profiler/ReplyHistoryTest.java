package com.soltedex.connect.server.profiler;

import static com.soltedex.connect.server.test.Sql.count;
import static com.soltedex.connect.server.test.Sql.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soltedex.connect.common.lib.MessageContext;
import com.soltedex.connect.server.logger.ReplyLogEntry;
import com.soltedex.connect.server.test.ServerBehindLicence;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The profiler's handler of receiver logs, as the profiler takes it for a block of them, writes
 * each reply log entry into the customer's reply history and commits it. Rows of the test: a
 * customer, and an instance of a campaign's message to a segment, all numbered 960051.
 */
public class ReplyHistoryTest
{
	private static final long ID = 960051;

	@BeforeClass
	public static void addRows() throws Exception
	{
		ServerBehindLicence.start();
		new Profiler();
		// Rows left by an interrupted run go first, so the inserts meet no duplicate keys and the
		// final count is exactly 1.
		removeRows();
		sql("insert into CUSTOMER_MASTER (CUSTOMER_ID, COMPANY_ID, STATUS_CODE) values (?, 100, 1)", ID);
		sql("insert into CAMPAIGN_MASTER (CAMPAIGN_ID, COMPANY_ID, NAME, STATUS_CODE) values (?, 100, 'replied', 1)", ID);
		sql("insert into MESSAGE_MASTER (MESSAGE_ID, CAMPAIGN_ID, NAME, STATUS_CODE) values (?, ?, 'replied', 1)", ID, ID);
		// Rows are inserted before the rows that name them: campaign, then message, then segment,
		// then the instance that names both.
		sql("insert into SEGMENT_MASTER (SEGMENT_ID, NAME, STATUS_CODE) values (?, 'replied', 1)", ID);
		sql("insert into INSTANCE_QUEUE (INSTANCE_ID, MESSAGE_ID, SEGMENT_ID, NAME, STATUS_CODE) values (?, ?, ?, 'replied', 1)", ID, ID, ID);
	}

	@AfterClass
	public static void removeRows() throws Exception
	{
		// Deleted in the reverse order: rows naming the instance, then the instance, then the
		// customer and the masters, with each message before its campaign.
		for (String table : new String[] { "REPLY_HISTORY", "MSG_DAY_AGG", "MSG_TRACK_SEG_AGG", "MSG_DEMO_SEG_AGG",
			"DOMAIN_DAY_AGG", "INSTANCE_QUEUE" })
			sql("delete from " + table + " where INSTANCE_ID = ?", ID);
		sql("delete from CUSTOMER_MASTER where CUSTOMER_ID = ?", ID);
		sql("delete from SEGMENT_MASTER where SEGMENT_ID = ?", ID);
		sql("delete from MESSAGE_MASTER where MESSAGE_ID = ?", ID);
		sql("delete from CAMPAIGN_MASTER where CAMPAIGN_ID = ?", ID);
	}

	/**
	 * A permanent bounce (reply handler 4) of the customer's message, with the delivery status of
	 * its notification, becomes one reply history row with its own key.
	 */
	@Test
	public void replyLogEntryIsWrittenToReplyHistory() throws Exception
	{
		MessageContext context = new MessageContext();
		context.setCustomerId(ID);
		context.setInstanceId(ID);
		ReplyLogEntry entry = new ReplyLogEntry();
		entry.setMessageContext(context);
		entry.setReplyHandlerID(4);
		entry.setReason("user unknown");
		entry.setMsgDlvryStatus("5.1.1");

		ProfilerLogHandler handler = ProfilerLogHandler.getInstance(Profiler.LOG_TYPE_RECEIVER);
		// The row is only counted after commit, which must return true.
		handler.processEntry(entry);
		assertTrue(handler.commit());

		// The context sets no event queue, which the row holds as 0. The entry's reason is stored
		// in KEYWORD_MATCH.
		assertEquals(1, count("select count(*) from REPLY_HISTORY where CUSTOMER_ID = ? and INSTANCE_ID = ?"
			+ " and EVENT_QUEUE_ID = 0 and REPLY_HANDLER_ID = 4 and KEYWORD_MATCH = 'user unknown'"
			+ " and MSG_DLVRY_STATUS = '5.1.1' and REPLY_DATETIME is not null and REPLY_HISTORY_ID is not null", ID, ID));
	}
}
