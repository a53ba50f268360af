package com.soltedex.connect.common.db;

import static com.soltedex.connect.server.test.Sql.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solritra.common.lib.CRMTime;
import com.soltedex.connect.common.lib.CRMRuntime;

import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The instance log as targeting writes it (TQLogger: a row when a run starts, updated with its
 * count and end when it ends) and as the activity views and the system monitor read it, in the
 * seeded MariaDB that database.properties names. Rows of the test: instance 980001 of a campaign
 * of the default company.
 */
public class InstanceLogTableTest
{
	/**
	 * These are fixed IDs that removeRows deletes by. They must not collide with seeded rows.
	 */
	private static final long INSTANCE = 980001;
	private static final long INTERACTION = 980002;
	private static final long CAMPAIGN = 980003;

	@BeforeClass
	public static void standalone()
	{
		System.setProperty("connect.standalone", "true");
		DataTable.setDefaultProcess("TST");
	}

	/**
	 * Rows are deleted before the rows they reference: instance rows, then the interaction, then
	 * the campaign.
	 */
	@After
	public void removeRows() throws Exception
	{
		sql("delete from INSTANCE_LOG where INSTANCE_ID = ?", INSTANCE);
		sql("delete from INSTANCE_QUEUE where INSTANCE_ID = ?", INSTANCE);
		sql("delete from INTERACTION_MASTER where INTERACTION_ID = ?", INTERACTION);
		sql("delete from CAMPAIGN_MASTER where CAMPAIGN_ID = ?", CAMPAIGN);
	}

	/**
	 * An instance prepped for two events logs attempt 1 twice; each row is closed with its own
	 * count.
	 */
	@Test
	public void prepRowsAreClosedWithTheirCounts()
	{
		prep(30);
		prep(12);

		// The two closed rows sum to 30 + 12 = 42.
		assertEquals(42, InstanceLogTable.getInstance().getCountPrepped(INSTANCE));
		// Both rows have end dates, so none of them is still prepping.
		assertEquals(0, InstanceLogTable.getInstance().getPreppingRows(row(INSTANCE)).size());
	}

	/**
	 * The system monitor's campaign status lists the instances whose log rows overlap the last
	 * day, as the server user sees them.
	 */
	@Test(timeout = 60000)
	public void instancesLoggedInAnIntervalAreListed() throws Exception
	{
		CompanyRow company = (CompanyRow) CompanyTable.getInstance().getRow(CompanyRow.DEFAULT_COMPANY);
		// Rows are inserted parent first: campaign, interaction, then the instance queue row that
		// the log rows belong to.
		sql("insert into CAMPAIGN_MASTER (CAMPAIGN_ID, COMPANY_ID, DEPARTMENT_ID, NAME, STATUS_CODE) values (?, ?, ?, 'logged', 1)",
			CAMPAIGN, company.getID(), company.getDeptDefault());
		sql("insert into INTERACTION_MASTER (INTERACTION_ID, CAMPAIGN_ID, NAME, STATUS_CODE) values (?, ?, 'logged', 1)",
			INTERACTION, CAMPAIGN);
		sql("insert into INSTANCE_QUEUE (INSTANCE_ID, INTERACTION_ID, PRIORITY_CODE) values (?, ?, 1)", INSTANCE, INTERACTION);
		prep(5);
		// The list is read as the server user sees it.
		CRMRuntime.getInstance().setUser(UserTable.getInstance().getRowByLogin("server"));

		Date now = CRMTime.getCurrentDate();
		// The interval runs from a day before now to a day after, so it overlaps the row just
		// logged.
		long[] ids = InstanceLogTable.getInstance().getInstanceIdsByInterval(CRMTime.addDaysToDate(now, -1),
			CRMTime.addDaysToDate(now, 1), true).getElements();

		// On failure, the message lists the IDs that were found.
		assertTrue(Arrays.toString(ids), Arrays.stream(ids).anyMatch(id -> id == INSTANCE));
	}

	private static void prep(long customers)
	{
		// The first update writes the row as a run starts. The second adds the count and the end,
		// as a run ends.
		InstanceLogRow log = row(INSTANCE).createLogRow();
		log.setLogType(InstanceLogRow.TQPREP);
		log.setStartDate(CRMTime.getCurrentDate());
		log.update();
		log.setCustomerCount(customers);
		log.setEndDate(CRMTime.getCurrentDate());
		log.update();
	}

	private static InstanceQueueRow row(long id)
	{
		// The row is not saved; only its ID is set.
		InstanceQueueRow instance = (InstanceQueueRow) InstanceQueueTable.getInstance().createRow();
		instance.setID(id);
		return instance;
	}
}
