package com.soltedex.connect.server.dbm;

import static com.soltedex.connect.server.test.Sql.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solritra.common.lib.CRMTime;
import com.soltedex.connect.common.db.PHCounterHistoryRow;
import com.soltedex.connect.common.db.PHCounterHistoryTable;
import com.soltedex.connect.common.db.PurgeScheduleRow;
import com.soltedex.connect.common.db.PurgeScheduleTable;
import com.soltedex.connect.common.sysparam.dbm.PurgeTimeWindow;
import com.soltedex.connect.server.service.CRMServices;
import com.soltedex.connect.server.test.ServerBehindLicence;
import com.soltedex.connect.server.test.Sql;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The DB manager's purge, as its main loop runs it: inside the purge time window, the purge
 * schedules due now run their purge modules, which delete the rows older than their retention and
 * record the purge in PURGE_HISTORY. Rows of the test: a purge schedule of the counter history for the whole day,
 * and two COUNTER_HISTORY rows, one older than the retention (90 days by the seed) and one not.
 */
public class PurgeManagerTest
{
	private static final long OLD_ROW = 990001;
	private static final long RECENT_ROW = 990002;
	private static final long DAY = 24L * 60 * 60 * 1000;

	private PurgeScheduleRow schedule;

	@BeforeClass
	public static void startServer() throws Exception
	{
		ServerBehindLicence.start();
		new DBManager();
		// the purge queues, as the DB manager's start provides them
		PurgeManager.startup();
	}

	@Before
	public void addRows() throws Exception
	{
		// Removes leftovers of an aborted run so the fixed IDs can be inserted again.
		sql("delete from COUNTER_HISTORY where COUNTER_HISTORY_ID in (?, ?)", OLD_ROW, RECENT_ROW);
		// 200 days back is past the 90-day retention; the recent row, 2 days back, is inside it.
		sql("insert into COUNTER_HISTORY (COUNTER_HISTORY_ID, END_DATE) values (?, ?)", OLD_ROW,
			new Timestamp(System.currentTimeMillis() - 200 * DAY));
		sql("insert into COUNTER_HISTORY (COUNTER_HISTORY_ID, END_DATE) values (?, ?)", RECENT_ROW,
			new Timestamp(System.currentTimeMillis() - 2 * DAY));
		// a purge of today already recorded would keep today's purge from running
		sql("delete from PURGE_HISTORY where TABLE_NAME = 'COUNTER_HISTORY'");
		schedule = (PurgeScheduleRow) PurgeScheduleTable.getInstance().createRow();
		schedule.setPurgeManager("purge_counter_history");
		schedule.setName("test counter history purge");
		// 00:00 to 23:59 makes the schedule due at almost any time of day.
		schedule.setStartHour(0);
		schedule.setStartMinute(0);
		schedule.setEndHour(23);
		schedule.setEndMinute(59);
		schedule.update();
	}

	@After
	public void removeRows() throws Exception
	{
		sql("delete from PURGE_SCHEDULE where PURGE_SCHEDULE_ID = ?", schedule.getID());
		sql("delete from COUNTER_HISTORY where COUNTER_HISTORY_ID in (?, ?)", OLD_ROW, RECENT_ROW);
	}

	/**
	 * The main loop runs the purge modules of the schedules due now (all due schedules at once
	 * through PurgeManager.process, which this test does not call so as to run no schedule of
	 * the seed).
	 */
	@Test
	public void scheduledPurgeDeletesOldRowsAndRecordsIt() throws Exception
	{
		PurgeScheduleRow due = due(schedule);
		assertNotNull(due);

		// At least the old row; other old counter history of the seed may be purged too.
		assertTrue(PurgeManager.executePurgeModule(due) >= 1);

		assertEquals(0, count(OLD_ROW));
		assertEquals(1, count(RECENT_ROW));
		// The purge history row of today records the run.
		PHCounterHistoryRow history = PHCounterHistoryTable.getInstance().getRow(CRMTime.getCurrentDate());
		assertEquals(30, history.getStatus());
		assertTrue(history.getPurgeCount() >= 1);
	}

	/**
	 * A purge request on the DB manager's purge queue reaches its purge handler, which deletes the
	 * rows older than the request's retention date.
	 */
	@Test
	public void purgeRequestOnPurgeQueueDeletesOldRows() throws Exception
	{
		PurgeServiceRequest request = new PurgeServiceRequest(
			PHCounterHistoryTable.getInstance().createRow(CRMTime.getCurrentDate()));
		// 90 days back: the old row falls before this date, the recent one after it.
		request.setRetentionDate(new Date(System.currentTimeMillis() - 90 * DAY));

		// The queue's handler deletes on its own thread, so the deletion is awaited below.
		CRMServices.lookupService("DBMPurgeMiscQ").request(request);

		// Polls up to 60 × 500 ms, 30 seconds.
		for (int i = 0; i < 60 && count(OLD_ROW) > 0; i++)
			Thread.sleep(500);
		assertEquals(0, count(OLD_ROW));
		assertEquals(1, count(RECENT_ROW));
	}

	/**
	 * The attribute history purge deletes a customer's attribute history older than the retention
	 * (90 days by the seed) and keeps that attribute's newer history.
	 */
	@Test
	public void attributeHistoryPurgeKeepsNewerHistoryOfTheSameAttribute() throws Exception
	{
		long customer = 990003;
		sql("delete from CUST_ATTRIBUTES_HISTORY where CUSTOMER_ID = ?", customer);
		sql("insert into CUST_ATTRIBUTES_HISTORY (CUSTOMER_ID, ATTRIBUTE_ID, ATTRIBUTE_VALUE, ARCHIVE_DATETIME)"
			+ " values (?, 1, 'old', ?)", customer, new Timestamp(System.currentTimeMillis() - 200 * DAY));
		sql("insert into CUST_ATTRIBUTES_HISTORY (CUSTOMER_ID, ATTRIBUTE_ID, ATTRIBUTE_VALUE, ARCHIVE_DATETIME)"
			+ " values (?, 1, 'recent', ?)", customer, new Timestamp(System.currentTimeMillis() - 2 * DAY));
		sql("delete from PURGE_HISTORY where TABLE_NAME = 'CUST_ATTRIBUTES_HISTORY'");
		schedule.setPurgeManager("purge_cust_attributes_history");
		// Stored so that due() reads the schedule with its new module.
		schedule.update();
		try
		{
			PurgeManager.executePurgeModule(due(schedule));

			String values = "select count(*) from CUST_ATTRIBUTES_HISTORY where CUSTOMER_ID = ? and ATTRIBUTE_VALUE = ?";
			assertEquals(0, Sql.count(values, customer, "old"));
			assertEquals(1, Sql.count(values, customer, "recent"));
		}
		finally
		{
			sql("delete from CUST_ATTRIBUTES_HISTORY where CUSTOMER_ID = ?", customer);
		}
	}

	@Test
	public void scheduleOfAnotherDayIsNotDue() throws Exception
	{
		// DAY_OF_WEEK runs from 1 to 7; % 7 + 1 names tomorrow, e.g. 7 gives 1 and 2 gives 3.
		schedule.setDay(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7 + 1);
		schedule.update();

		assertNull(due(schedule));
	}

	@Test
	public void nothingIsPurgedOutsideThePurgeTimeWindow() throws Exception
	{
		// The window opens an hour from now, so now lies outside it, also near midnight.
		PurgeTimeWindow.getInstance().setValue(window(60, 120));

		assertEquals(0, PurgeManager.process());

		assertEquals(1, count(OLD_ROW));
	}

	@Test
	public void scheduleWithoutPurgeModuleIsSkipped() throws Exception
	{
		// Set only on the row in memory, which is passed straight to the module run.
		schedule.setPurgeManager("purge_no_such_table");

		// An unknown module runs nothing and returns 0.
		assertEquals(0, PurgeManager.executePurgeModule(schedule));
		assertEquals(1, count(OLD_ROW));
	}

	/**
	 * The schedule as found among those due now, or null.
	 */
	private static PurgeScheduleRow due(PurgeScheduleRow schedule)
	{
		// Matched by ID, since the table returns its own row objects.
		for (PurgeScheduleRow row : PurgeScheduleTable.getInstance().getProceduresToExecute(CRMTime.getCurrentDate()))
			if (row.getID() == schedule.getID())
				return row;
		return null;
	}

	/**
	 * A purge time window from and to the given minutes from now, as "HH:MM;HH:MM".
	 */
	private static String window(int fromMinutes, int toMinutes)
	{
		return time(fromMinutes) + ";" + time(toMinutes);
	}

	private static String time(int minutesFromNow)
	{
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MINUTE, minutesFromNow);
		// Zero-padded 24-hour time, e.g. 9:05 as "09:05".
		return String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
	}

	private static long count(long counterHistoryId) throws Exception
	{
		return Sql.count("select count(*) from COUNTER_HISTORY where COUNTER_HISTORY_ID = ?", counterHistoryId);
	}
}
