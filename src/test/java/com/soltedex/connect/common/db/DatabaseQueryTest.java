/*
 * Runs database-layer queries against the loopback MariaDB: sequence IDs, sums, maxima and
 * groupings on the click-history purge table, MySQL SQL fragments executed against DUAL, and how
 * DBTable reads NULL and set columns. Tests that open a TransactionManager close their statement
 * and manager in finally, so a failed assertion leaves no connection open.
 */
package com.soltedex.connect.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sequences, sums and groupings, and the MySQL branch of the vendor-specific SQL, run on the
 * MariaDB on loopback that database.properties names (schema initdb/mysql/install.sql loaded).
 */
public class DatabaseQueryTest
{
	/**
	 * Runs once before any test, because standalone mode and the "TST" process must be set before
	 * the first table or database access.
	 */
	@BeforeClass
	public static void standalone()
	{
		System.setProperty("connect.standalone", "true");
		DataTable.setDefaultProcess("TST");
	}

	@Test
	public void sequenceHandsOutAscendingIdsAndReportsTheLastOne()
	{
		assertEquals(Database.MYSQL, Database.getType());
		Sequence seq = Database.getDbFactory().getSequence();
		long first = seq.getNextId("function_id");
		long second = seq.getNextId("function_id");
		// Two calls in a row must give consecutive IDs, such as 1005 then 1006, and the current ID
		// must then report the later one.
		assertEquals(first + 1, second);
		assertEquals(second, seq.getCurrentId("function_id"));
		assertTrue(first >= 1000);
	}

	@Test
	public void purgeCountsAreSummedAndGroupedByStatus()
	{
		// A nanoTime table name keeps rows from earlier runs out of the sums and groupings.
		String table = "T" + System.nanoTime();
		PHRow a = PHClickHistoryTable.getInstance().createRow(20240101L);
		a.setTableName(table);
		a.setPurgeCount(3);
		a.update();
		PHRow b = PHClickHistoryTable.getInstance().createRow(20240102L);
		b.setTableName(table);
		b.setPurgeCount(4);
		b.setStatus(PHRow.PURGING);
		b.update();

		PHTable ph = PHClickHistoryTable.getInstance();
		// Summed over both rows: 3 + 4 = 7; the date key 20240102 then selects only b, giving 4.
		assertEquals(7, ph.getPurgeCount(table));
		assertEquals(4, ph.getPurgeCount(table, 20240102L));
		// Only b is given PURGING status, so one in-process row is expected.
		assertEquals(1, ph.getInProcessRows(table).size());

		DataSummation max = new DataSummation("ID1");
		max.setWhere("TABLE_NAME = ?");
		max.addParam(table);
		// The larger ID1 of the two rows: 20240102 beats 20240101.
		assertEquals(20240102L, ph.getMax(max));

		DataGrouping byStatus = new DataGrouping("status_code");
		byStatus.setWhere("TABLE_NAME = ?");
		byStatus.addParam(table);
		// a keeps the status of a new row and b has PURGING, so two groups are expected.
		assertEquals(2, ph.getGrouping(byStatus).getItems().size());

		DataDeletion dd = new DataDeletion("TABLE_NAME = ?");
		dd.addParam(table);
		// The deletion also removes the test's rows, so it must count both.
		assertEquals(2, ph.deleteRows(dd));
	}

	/**
	 * The SQL fragments that SQLFunction and Database build for MySQL, run as built.
	 */
	@Test
	public void mySqlFunctionFragmentsRun() throws Exception
	{
		SQLFunction f = Database.getSQLFunction();
		Calendar cal = Calendar.getInstance();
		// clear() zeroes the milliseconds, so the instant is exactly 13:45:12.
		cal.clear();
		cal.set(2024, Calendar.MAY, 17, 13, 45, 12);
		String date = Database.toString(cal.getTime());

		TransactionManager tm = Database.getDB().getTransactionManager();
		Statement stmt = tm.createStatement();
		try
		{
			ResultSet rs = stmt.executeQuery("select "
				+ f.truncTime(date, "days") + ", "
				+ f.truncTime(date, "1stDayOfWeek") + ", "
				+ f.addTime(date, 2, "hours") + ", "
				+ f.subTime(date, 1) + ", "
				+ f.diffTime("timestamp(20240517134512) - timestamp(20240517000000)", "minutes") + ", "
				+ f.getNVL("null", "5") + ", "
				+ f.toNumberString("'12.5'")
				+ " from " + Tables.DUAL);
			rs.next();
			assertEquals(Timestamp.valueOf("2024-05-17 00:00:00"), rs.getTimestamp(1));
			assertEquals(Timestamp.valueOf("2024-05-15 00:00:00"), rs.getTimestamp(2));
			assertEquals(Timestamp.valueOf("2024-05-17 15:45:12"), rs.getTimestamp(3));
			assertEquals(Timestamp.valueOf("2024-05-16 13:45:12"), rs.getTimestamp(4));
			// From 13:45:12 back to midnight is 13 * 60 + 45 = 825 whole minutes.
			assertEquals(825, rs.getInt(5));
			assertEquals(5, rs.getInt(6));
			assertEquals(12.5, rs.getDouble(7), 0.0);
			rs.close();

			// MINUS is the vendor's set difference; taking 2 from 1 leaves the single row 1.
			rs = stmt.executeQuery("select 1 from DUAL " + Database.MINUS + " select 2 from DUAL");
			rs.next();
			assertEquals(1, rs.getInt(1));
			rs.close();
		}
		finally
		{
			Database.close(stmt);
			tm.close();
		}
	}

	/**
	 * A NULL date column reads back through DBTable as null, as a NULL string column does, and a
	 * set date as its text.
	 */
	@Test
	public void nullDateReadsAsNullThroughDBTable() throws Exception
	{
		TransactionManager tm = Database.getDB().getTransactionManager();
		Statement stmt = tm.createStatement();
		try
		{
			DBTable row = new DBTable(stmt.executeQuery("select cast(null as datetime) as D, "
				+ "cast(null as char) as S, timestamp('2024-05-17 13:45:12') as T from " + Tables.DUAL));
			assertTrue(row.next());
			assertNull(row.getString("S"));
			assertNull(row.getString("D"));
			// The two-argument form must also give null for the NULL date.
			assertNull(row.getString("D", true));
			assertEquals("2024-05-17 13:45:12.0", row.getString("T"));
		}
		finally
		{
			Database.close(stmt);
			tm.close();
		}
	}
}
