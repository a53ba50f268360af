/*
 * Seeds one customer's history rows, marks every older row as read in PROFILER_PROCESS_LOG, then
 * runs the four CustStatsThread kinds twice on the test thread and checks the totals in the
 * recent, interest, week and month tables. The @Before calls the @After cleanup first, so rows
 * left by a failed run are gone before new ones are inserted.
 */
package com.soltedex.connect.server.dbm;

import static com.soltedex.connect.server.test.Sql.sql;
import static com.soltedex.connect.server.test.Sql.value;
import static org.junit.Assert.assertEquals;

import com.solritra.common.lib.CRMTime;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.sysparam.dbm.PMTransactionSize;
import com.soltedex.connect.server.test.ServerBehindLicence;

import java.sql.Timestamp;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The profiler manager's four statistics threads (as ProfilerManager.process starts them) build
 * the customer statistics of targeting from the history rows that they have not read yet, a
 * transaction size of rows at a time. Rows of the test, all at one time: customer 980031, link
 * 980032 (click value 5) of interests 980033 and 980034, sent in an e-mail of instance 980035
 * (its link statistics hold the link), an SMS of instance 980036, two clicks on the link (the
 * first one of the message) and a read, and a conversion of 30 on the link.
 */
public class ProfilerManagerTest
{
	/**
	 * Fixed keys, so removeRows can delete every row of the test by them.
	 */
	private static final long CUSTOMER = 980031;
	private static final long LINK = 980032;
	private static final long INTEREST = 980033;
	private static final long OTHER_INTEREST = 980034;
	private static final long EMAIL = 980035;
	private static final long SMS = 980036;

	/**
	 * Rounded down to whole seconds, so a date column that keeps no fraction gives back a value
	 * equal to this one.
	 */
	private Timestamp when = new Timestamp(System.currentTimeMillis() / 1000 * 1000);
	private int transactionSize;

	@BeforeClass
	public static void startServer() throws Exception
	{
		ServerBehindLicence.start();
	}

	@Before
	public void addRows() throws Exception
	{
		removeRows();
		// the rows written so far count as read, as the profiler marks them
		sql("update PROFILER_PROCESS_LOG set LAST_PROCESS_ID = (select max(SEQUENCE_ID) from CUSTOMER_QUEUE) where SOURCE_TABLE = 'customer_queue'");
		// Each read marker is moved to its table's current maximum, so only the rows inserted
		// below are unread.
		sql("update PROFILER_PROCESS_LOG set LAST_PROCESS_ID = (select max(SEQUENCE_ID) from CLICK_HISTORY) where SOURCE_TABLE = 'click_history'");
		sql("update PROFILER_PROCESS_LOG set LAST_PROCESS_ID = (select max(SEQUENCE_ID) from CONVERSION_HISTORY) where SOURCE_TABLE = 'conversion_history'");
		sql("insert into CUSTOMER_MASTER (CUSTOMER_ID, COMPANY_ID) values (?, ?)", CUSTOMER, CompanyRow.DEFAULT_COMPANY);
		sql("insert into LINK_MASTER (LINK_ID, CLICK_VALUE, COMPANY_ID, NAME) values (?, 5, ?, 'profiled')", LINK, CompanyRow.DEFAULT_COMPANY);
		// Two interests on the same link, so link activity is credited to each of them.
		sql("insert into INTEREST_DETAIL (INTEREST_ID, LINK_ID) values (?, ?), (?, ?)", INTEREST, LINK, OTHER_INTEREST, LINK);
		// This row for the e-mail instance is where TOTAL_LINKS_SENT 1 comes from.
		sql("insert into MSG_SEG_LINK_AGG (MESSAGE_ID, SEGMENT_ID, LINK_ID, INSTANCE_ID, STAT_DAY, TOTAL_LINKS_SENT) values (1, 1, ?, ?, ?, 1)",
			LINK, EMAIL, when);
		// The queue rows start unsent and the updates below mark them sent, type 1 for the e-mail
		// and 2 for the SMS.
		sql("insert into CUSTOMER_QUEUE (CUSTOMER_ID, INSTANCE_ID, EVENT_QUEUE_ID, STATUS_CODE) values (?, ?, 0, 0), (?, ?, 0, 0)",
			CUSTOMER, EMAIL, CUSTOMER, SMS);
		sql("update CUSTOMER_QUEUE set STATUS_CODE = 1, MSG_SENT_TYPE = 1, SENT_DATETIME = ? where CUSTOMER_ID = ? and INSTANCE_ID = ?", when, CUSTOMER, EMAIL);
		sql("update CUSTOMER_QUEUE set STATUS_CODE = 1, MSG_SENT_TYPE = 2, SENT_DATETIME = ? where CUSTOMER_ID = ? and INSTANCE_ID = ?", when, CUSTOMER, SMS);
		// The row on link -3 is the read; the expected totals show that it counts as no link
		// click.
		sql("insert into CLICK_HISTORY (CUSTOMER_ID, INSTANCE_ID, LINK_ID, EVENT_QUEUE_ID, DATETIME_CLICK, FIRST_CLICK_IND)"
			+ " values (?, ?, ?, 0, ?, 'Y'), (?, ?, ?, 0, ?, 'N'), (?, ?, -3, 0, ?, 'N')",
			CUSTOMER, EMAIL, LINK, when, CUSTOMER, EMAIL, LINK, when, CUSTOMER, EMAIL, when);
		sql("insert into CONVERSION_HISTORY (CONVERSION_ID, CUSTOMER_ID, INSTANCE_ID, LINK_ID, TOTAL_VALUE, REFERRAL_IND, UPDATE_DATETIME)"
			+ " values (?, ?, ?, ?, 30, 'N', ?)", CUSTOMER, CUSTOMER, EMAIL, LINK, when);
		transactionSize = PMTransactionSize.getInstance().getInt();
	}

	@After
	public void removeRows() throws Exception
	{
		// In the @Before call the field is still 0, so the size becomes 10000 before addRows reads
		// it; in @After it gets back that value.
		PMTransactionSize.getInstance().setValue(Integer.toString(transactionSize == 0 ? 10000 : transactionSize));
		for (String table : new String[] {"CUST_RECENT_STATS", "CUST_INTEREST_STATS", "CUST_WEEK_STATS", "CUST_MONTH_STATS",
			"CUSTOMER_QUEUE", "CLICK_HISTORY", "CONVERSION_HISTORY", "CUSTOMER_MASTER"})
		{
			// Statistics and history rows are keyed by customer; the link tables follow, keyed by
			// link.
			sql("delete from " + table + " where CUSTOMER_ID = ?", CUSTOMER);
		}
		sql("delete from INTEREST_DETAIL where LINK_ID = ?", LINK);
		sql("delete from MSG_SEG_LINK_AGG where LINK_ID = ?", LINK);
		sql("delete from LINK_MASTER where LINK_ID = ?", LINK);
	}

	/**
	 * Each row is counted once, also when the threads run again.
	 */
	@Test
	public void statisticsAreBuiltFromUnreadHistoryRows() throws Exception
	{
		// With a size of 1 the threads take the new rows one at a time, so the totals show every
		// batch is read.
		PMTransactionSize.getInstance().setValue("1");
		runThreads();
		// The second run finds no unread rows; any row counted again would raise the totals below.
		runThreads();

		assertEquals(when, value("select LAST_MSG_SENT_DATE from CUST_RECENT_STATS where CUSTOMER_ID = ?", CUSTOMER));
		assertEquals(when, value("select LAST_SMS_SENT_DATE from CUST_RECENT_STATS where CUSTOMER_ID = ?", CUSTOMER));
		assertEquals(when, value("select LAST_LINK_CLICK_DATE from CUST_RECENT_STATS where CUSTOMER_ID = ?", CUSTOMER));
		assertEquals(when, value("select LAST_CONVERSION_DATE from CUST_RECENT_STATS where CUSTOMER_ID = ?", CUSTOMER));
		// Worked: 2 clicks times click value 5 give 10.0000, one link sent, one conversion;
		// 15.0000 is the conversion of 30 divided over the link's two interests.
		assertEquals("1 2 10.0000 1 15.0000", value("select concat_ws(' ', TOTAL_LINKS_SENT, TOTAL_LINKS_CLICKED, TOTAL_CLICK_VALUE,"
			+ " TOTAL_OFFERS_CONVERTED, TOTAL_CONVERSION_VALUE) from CUST_INTEREST_STATS where CUSTOMER_ID = ? and INTEREST_ID = ?",
			CUSTOMER, INTEREST));
		String totals = "concat_ws(' ', TOTAL_MSGS_SENT, TOTAL_LINKS_SENT, TOTAL_SMS_SENT, TOTAL_MSGS_CLICKED, TOTAL_LINKS_CLICKED,"
			+ " TOTAL_CLICK_VALUE, TOTAL_OFFERS_CONVERTED, TOTAL_CONVERSION_VALUE)";
		// Week and month keep the whole 30: 1 message, 1 link and 1 SMS sent, 1 message clicked, 2
		// clicks worth 10, 1 conversion.
		assertEquals("1 1 1 1 2 10.0000 1 30.0000", value("select " + totals + " from CUST_WEEK_STATS where CUSTOMER_ID = ? and STAT_WEEK = ?",
			CUSTOMER, new Timestamp(CRMTime.truncToWeek(when).getTime())));
		assertEquals("1 1 1 1 2 10.0000 1 30.0000", value("select " + totals + " from CUST_MONTH_STATS where CUSTOMER_ID = ? and STAT_MONTH = ?",
			CUSTOMER, new Timestamp(CRMTime.truncToMonth(when).getTime())));
	}

	private static void runThreads()
	{
		// run() rather than start() does each thread's work on the test thread, so it is finished
		// when runThreads returns.
		new CustStatsThread(ProfilerManager.CUST_RECENT).run();
		new CustStatsThread(ProfilerManager.CUST_INTEREST).run();
		new CustStatsThread(ProfilerManager.CUST_WEEK).run();
		new CustStatsThread(ProfilerManager.CUST_MONTH).run();
	}
}
