package com.soltedex.connect.common.bl.admin;

import static org.junit.Assert.fail;

import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.db.DataTable;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.UserTable;
import com.soltedex.connect.common.lib.CRMRuntime;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The name of a JMS destination, as the admin page sets it (as the server user here), is unique
 * within its connection factory, in the seeded MariaDB that database.properties names. Rows of the test: connection
 * factory 980041.
 */
public class JmsDestinationBOTest
{
	/**
	 * This connection factory must be a row of the seeded database.
	 */
	private static final long FACTORY = 980041;

	@BeforeClass
	public static void standalone()
	{
		System.setProperty("connect.standalone", "true");
		DataTable.setDefaultProcess("TST");
	}

	/**
	 * The timeout keeps a stalled database from hanging the suite.
	 */
	@Test(timeout = 60000)
	public void nameTakenInTheFactoryIsRefused() throws Exception
	{
		String name = "queue" + System.nanoTime();
		// The uniqueness check runs for the current user, so the user is set before any name is.
		CRMRuntime.getInstance().setUser(UserTable.getInstance().getRowByLogin("server"));
		JmsDestinationBO stored = new JmsDestinationBO(JmsDestinationBO.ROLE_CONSUMER);
		stored.setConnectionFactoryId(FACTORY);
		stored.setName(name);
		TransactionManager tm = Database.getDB().getTransactionManager();
		try
		{
			stored.update(tm);
			// Committed before the second name is set, so the stored destination is in the
			// database when the check runs.
			tm.commit();
			JmsDestinationBO other = new JmsDestinationBO(JmsDestinationBO.ROLE_PRODUCER);
			other.setConnectionFactoryId(FACTORY);
			// A free name is accepted first. The taken name must then be refused by setName
			// itself, before any update.
			other.setName(name + "b");
			try
			{
				other.setName(name);
				fail("a second destination of the factory took the name " + name);
			}
			catch (BadValueException expected)
			{
			}
		}
		finally
		{
			// Runs even when an assertion fails, so the stored destination never outlives the
			// test.
			stored.getJmsDestinationRow().delete(tm);
			tm.commit();
			tm.close();
		}
	}
}
