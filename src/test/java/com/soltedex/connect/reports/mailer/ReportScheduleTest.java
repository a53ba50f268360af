package com.soltedex.connect.reports.mailer;

import static org.junit.Assert.assertTrue;

import com.soltedex.connect.common.db.DataTable;

import java.util.Date;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A report mailing as the report mailer schedules it, against the seeded database that
 * database.properties names.
 */
public class ReportScheduleTest
{
	@BeforeClass
	public static void standalone()
	{
		System.setProperty("connect.standalone", "true");
		DataTable.setDefaultProcess("TST");
	}

	/**
	 * A run that fails (here: its user is not found) leaves the schedule running: the next run
	 * comes at its time.
	 */
	@Test
	public void failedRunIsFollowedByTheNextOne() throws Exception
	{
		ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
		try
		{
			executor.scheduleAtFixedRate(new ReportSchedule(1001L, -1L, new Date(), 100), 0, 100, TimeUnit.MILLISECONDS);
			long end = System.currentTimeMillis() + 10000;
			while (executor.getCompletedTaskCount() < 2 && System.currentTimeMillis() < end)
			{
				Thread.sleep(50);
			}
			assertTrue("runs: " + executor.getCompletedTaskCount(), executor.getCompletedTaskCount() >= 2);
		}
		finally
		{
			executor.shutdownNow();
		}
	}
}
