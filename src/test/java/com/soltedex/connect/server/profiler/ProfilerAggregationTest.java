package com.soltedex.connect.server.profiler;

import static com.soltedex.connect.server.tracker.TrackerTrial.CUSTOMER;
import static com.soltedex.connect.server.tracker.TrackerTrial.INSTANCE_PROFILER;
import static com.soltedex.connect.server.tracker.TrackerTrial.LINK;
import static org.junit.Assert.assertEquals;

import com.soltedex.connect.server.test.Sql;
import com.soltedex.connect.server.tracker.TrackerTrial;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The profiler aggregates the tracker's log entries into the daily *_AGG tables and the customer
 * statistics: every click counts as a link clicked (with the link's click value, 5), only the
 * first click of a message counts as a message clicked, and an open counts as a message read.
 * Needs the MariaDB of src/main/resources/database.properties; the rows are those of
 * TrackerTrial.
 */
public class ProfilerAggregationTest
{
	@BeforeClass
	public static void startTracker() throws Exception
	{
		TrackerTrial.start();
	}

	@Test
	public void clicksAndOpenAreAggregated() throws Exception
	{
		// Each click waits for its aggregate before the next is logged, so the profiler handles
		// them in order and the second click of the message counts as a repeat.
		clickAndAwait(TrackerTrial.link(INSTANCE_PROFILER, LINK), "TOTAL_LINKS_CLICKED", 1);
		clickAndAwait(TrackerTrial.link(INSTANCE_PROFILER, LINK), "TOTAL_LINKS_CLICKED", 2);
		// This request is awaited on TOTAL_MSGS_READ, the count that an open raises.
		clickAndAwait(TrackerTrial.link(INSTANCE_PROFILER, -3), "TOTAL_MSGS_READ", 1);

		// Two clicks of one message give one message clicked and 2 × 5 = 10 of click value.
		assertEquals(1, dayAgg("TOTAL_MSGS_CLICKED"));
		assertEquals(10, dayAgg("TOTAL_CLICK_VALUE"));
		assertEquals(2, Sql.count("select TOTAL_LINKS_CLICKED from MSG_SEG_LINK_AGG"
			+ " where INSTANCE_ID = ? and LINK_ID = ?", INSTANCE_PROFILER, LINK));
		assertEquals(2, Sql.count("select TOTAL_LINKS_CLICKED from MSG_TRACK_SEG_AGG"
			+ " where INSTANCE_ID = ?", INSTANCE_PROFILER));
		assertEquals(1, Sql.count("select count(*) from CUST_RECENT_STATS"
			+ " where CUSTOMER_ID = ? and LAST_LINK_CLICK_DATE is not null", CUSTOMER));
	}

	/**
	 * Requests the link and waits until the profiler has brought the column of the instance's
	 * MSG_DAY_AGG row to the count, so that the next request is profiled after this one.
	 */
	private static void clickAndAwait(String link, String column, long count) throws Exception
	{
		TrackerTrial.track(link);
		TrackerTrial.pushLogs();
		// The tracker's output is the failure message, so a timeout shows what the tracker
		// printed.
		assertEquals(TrackerTrial.output(), count, TrackerTrial.awaitCount(count,
			"select " + column + " from MSG_DAY_AGG where INSTANCE_ID = ?", INSTANCE_PROFILER));
	}

	private static long dayAgg(String column) throws Exception
	{
		return Sql.count("select " + column + " from MSG_DAY_AGG where INSTANCE_ID = ?", INSTANCE_PROFILER);
	}
}
