package com.soltedex.connect.common.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solritra.common.lib.VArray;
import com.solritra.common.net.connection.HostPort;
import com.soltedex.connect.common.bl.sysreport.SysReport;
import com.soltedex.connect.common.lib.CRMProperties;
import com.soltedex.connect.server.cm.MailPathTrial;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Rows written and read through the project's Table and Row classes, against the MariaDB on
 * loopback that database.properties names (schema initdb/mysql/install.sql loaded).
 */
public class DataRowTest
{
	@BeforeClass
	public static void standalone()
	{
		System.setProperty("connect.standalone", "true");
		DataTable.setDefaultProcess("TST");
	}

	private static String unique(String prefix)
	{
		return prefix + " " + System.nanoTime();
	}

	/** A new row of code 7 of this column of the GLOBAL table. */
	private static CodeRow code7(String column, String name)
	{
		CodeRow row = (CodeRow) CodeTable.getInstance().createRow();
		row.setTableName("GLOBAL");
		row.setColumnName(column);
		row.setCode(7);
		row.setName(name);
		return row;
	}

	@Test
	public void masterRowIsInsertedUpdatedMarkedDeletedAndDeleted()
	{
		FunctionTable table = FunctionTable.getInstance();
		FunctionRow row = (FunctionRow) table.createRow();
		long id = row.getID();
		assertTrue("ID from the sequence", id > 0);
		String name = unique("fn");
		row.setName(name);
		row.update();

		FunctionRow stored = (FunctionRow) table.getRow(id);
		assertEquals(name, stored.getName());
		assertNotNull(stored.getInsertDate());
		assertEquals("TST", stored.getInsertProcess());
		assertEquals(stored.getInsertDate(), stored.getUpdateDate());
		assertFalse(stored.isModified());

		stored.setDescription("changed");
		assertTrue(stored.isModified());
		stored.update();
		row.reload();
		assertEquals("changed", row.getDescription());
		assertEquals("TST", row.getUpdateProcess());

		row.deleteLater();
		row.update();
		assertNull("deleted rows are left out", table.getRow(id));
		assertEquals(1, table.getAllRows(new DataSelect("FUNCTION_ID = " + id)).size());

		row.delete();
		assertEquals(0, table.getAllRows(new DataSelect("FUNCTION_ID = " + id)).size());
	}

	/**
	 * The database of a connect string (setInstance, as the seeding tools make it from
	 * deployment.properties) takes the driver settings of jdbc.properties: a connection kept open
	 * sees a row that another committed after its transaction began (READ-COMMITTED). Run in a
	 * VM of its own (main), whose first database is that one, as in a tool.
	 */
	@Test
	public void databaseOfConnectStringSeesRowsCommittedSince() throws Exception
	{
		String out = MailPathTrial.run(DataRowTest.class, "SEEN", 120);
		assertTrue(out, out.contains("SEEN 0 1"));
	}

	/**
	 * The VM of databaseOfConnectStringSeesRowsCommittedSince: prints how many of a new row a
	 * connection kept open sees before and after another connection commits it ("SEEN 0 1").
	 */
	public static void main(String[] args) throws Exception
	{
		standalone();
		Database.setInstance(new CRMProperties("database.properties").getProperty("database.connect"));
		TransactionManager reader = Database.getDB().getTransactionManager();
		FunctionRow row = (FunctionRow) FunctionTable.getInstance().createRow();
		PreparedStatement ps = reader.prepareStatement("SELECT COUNT(*) FROM FUNCTION_MASTER WHERE FUNCTION_ID = ?");
		ps.setLong(1, row.getID());
		int before = count(ps);
		row.setName(unique("fn"));
		row.update();
		System.out.println("SEEN " + before + " " + count(ps));
		reader.close();
		row.delete();
		System.exit(0);
	}

	private static int count(PreparedStatement ps) throws SQLException
	{
		ResultSet rs = ps.executeQuery();
		rs.next();
		return rs.getInt(1);
	}

	@Test
	public void secondInsertOfAKeyIsReportedAndUpdateFallsBackToTheStoredRow() throws Exception
	{
		String column = unique("COL").replace(' ', '_');
		code7(column, "Seven").insert();

		CodeRow second = code7(column, "Sieben");
		try
		{
			second.insert();
			fail("duplicate key inserted");
		}
		catch (DBRowExistsException expected)
		{
		}
		second.update();
		assertEquals("Sieben", CodeTable.getInstance().decode(column, 7));

		DataDeletion dd = new DataDeletion("COLUMN_NAME = ?");
		dd.addParam(column);
		assertEquals(1, CodeTable.getInstance().deleteRows(dd));
	}

	/**
	 * An update of a new row whose key is stored already keeps the stored row's insert audit.
	 */
	@Test
	public void updateFallingBackToTheStoredRowKeepsItsInsertProcess() throws Exception
	{
		String column = unique("COL").replace(' ', '_');
		code7(column, "Seven").insert();

		CodeRow second = code7(column, "Sieben");
		second.setProcess("TS2");
		second.update();
		CodeRow stored = (CodeRow) CodeTable.getInstance().getCodes(column).elementAt(0);
		assertEquals("TST", stored.getInsertProcess());
		assertEquals("TS2", stored.getUpdateProcess());

		DataDeletion dd = new DataDeletion("COLUMN_NAME = ?");
		dd.addParam(column);
		assertEquals(1, CodeTable.getInstance().deleteRows(dd));
	}

	/**
	 * A transaction that fails to commit takes the row's insert with it; the row still counts
	 * as new, so the retry in a fresh transaction inserts it again.
	 */
	@Test
	public void insertLostWithAFailedTransactionIsRepeated() throws Exception
	{
		FunctionRow row = (FunctionRow) FunctionTable.getInstance().createRow();
		row.setName(unique("failed commit"));
		TransactionManager tm = Database.getDB().getTransactionManager();
		assertTrue(row.update(tm));
		try
		{
			tm.prepareStatement("select NO_SUCH_COLUMN from DUAL").executeQuery();
			fail("unknown column selected");
		}
		catch (SQLException ex)
		{
			tm.handleException(ex);
		}
		assertFalse(tm.commit());
		assertNull(FunctionTable.getInstance().getRow(row.getID()));

		row.update();
		assertNotNull(FunctionTable.getInstance().getRow(row.getID()));
		row.delete();
	}

	@Test
	public void readOnlyRowIsNotWritten()
	{
		FunctionRow row = (FunctionRow) FunctionTable.getInstance().createRow();
		row.setName(unique("read only"));
		row.setReadOnly(true);
		row.update();
		assertNull(FunctionTable.getInstance().getRow(row.getID()));
	}

	@Test
	public void tooLongStringIsRejectedOrCut()
	{
		MacroFieldRow row = (MacroFieldRow) MacroFieldTable.getInstance().createRow();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 300; i++)
		{
			sb.append('x');
		}
		try
		{
			row.setName(sb.toString());
			fail("300 characters stored in NAME");
		}
		catch (DBInvalidStringLenException expected)
		{
			assertTrue(expected.getMessage().startsWith("MACRO_FIELD_MASTER.NAME=xxx"));
		}
		row.setString("name", sb.toString(), true);
		assertEquals(255, row.getName().length());
	}

	/**
	 * The paused flag sits where the given SQL looks for it: position 7 of FLAGS, read through
	 * the MySQL form of NVL.
	 */
	@Test
	public void pausedFlagHidesTheInteractionFromSendHandlerQuery()
	{
		long handler = System.nanoTime() % 1000000000L;
		InteractionRow row = (InteractionRow) InteractionTable.getInstance().createRow();
		row.setName(unique("interaction"));
		row.setSendHandlerId(handler);
		row.setStatus(InteractionRow.LAUNCHED);
		row.setPaused(true);
		row.setStageNow(true);
		row.update();
		assertEquals("      Y", row.getString("flags"));
		assertFalse(InteractionTable.getInstance().isSendHandlerUsed(handler));

		row.setPaused(false);
		row.update();
		assertTrue(InteractionTable.getInstance().isSendHandlerUsed(handler));

		InteractionRow stored = (InteractionRow) InteractionTable.getInstance().getRow(row.getID());
		assertTrue(stored.isStageNow());
		assertTrue(stored.isExecutable());
		assertFalse(stored.isFlagSet(0));
		row.delete();
	}

	/**
	 * Each entry of a mail farm's server list takes its own port and connection count, or 25
	 * and 4 when it names only a host.
	 */
	@Test
	public void mailFarmServerWithoutPortTakesTheDefaults()
	{
		MailFarmRow row = (MailFarmRow) MailFarmTable.getInstance().createRow();
		row.setServerList("mx1:2525-8;mx2;mx3:26");
		HostPort first = (HostPort) row.getServerList().elementAt(0);
		HostPort second = (HostPort) row.getServerList().elementAt(1);
		HostPort third = (HostPort) row.getServerList().elementAt(2);
		assertEquals(2525, first.getPort());
		assertEquals(8, first.getMaxConnections());
		assertEquals("mx2", second.getHost());
		assertEquals(25, second.getPort());
		assertEquals(4, second.getMaxConnections());
		assertEquals(26, third.getPort());
		assertEquals(4, third.getMaxConnections());
	}

	/**
	 * A system report column whose counters are not there (no counter of its creator) shows no
	 * history, by hour and split by node alike.
	 */
	@Test(timeout = 20000)
	public void columnWithoutCountersHasNoHistory()
	{
		VArray counters = CounterTable.getInstance().getRows(unique("creator"), null, null);
		Date end = new Date();
		Date start = new Date(end.getTime() - 3600000L);
		CounterHistoryTable table = CounterHistoryTable.getInstance();
		assertEquals(0, table.getDatumsByCounters(counters, start, end, SysReport.TIME_INTERVAL_TYPE_HOUR, 1).size());
		assertEquals(0, table.getDatumsByCountersSpliceByNode(counters, start, end, SysReport.TIME_INTERVAL_TYPE_HOUR, 1).size());
	}

	/**
	 * An array update that fails part way (an element that is no row) gives up its transaction,
	 * so the row it had written is not left locked for the next write.
	 */
	@Test(timeout = 20000)
	public void failedArrayUpdateLeavesNoRowLocked()
	{
		FunctionRow row = (FunctionRow) FunctionTable.getInstance().createRow();
		row.setName(unique("fn"));
		row.update();
		FunctionRow copy = (FunctionRow) FunctionTable.getInstance().getRow(row.getID());
		copy.setDescription("in the array");
		DataRowArray rows = new DataRowArray();
		rows.addElement(copy);
		rows.addElement("no row");
		try
		{
			rows.update();
			fail("an element that is no row");
		}
		catch (ClassCastException expected)
		{
		}
		row.setDescription("alone");
		row.update();
		row.reload();
		assertEquals("alone", row.getDescription());
	}
}
