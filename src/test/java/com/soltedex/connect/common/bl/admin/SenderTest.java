package com.soltedex.connect.common.bl.admin;

import static org.junit.Assert.assertEquals;

import com.soltedex.connect.common.db.DataTable;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.db.UserTable;
import com.soltedex.connect.common.lib.CRMRuntime;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The department choice of the sender form, in the seeded MariaDB that database.properties names.
 */
public class SenderTest
{
	@BeforeClass
	public static void standalone()
	{
		System.setProperty("connect.standalone", "true");
		DataTable.setDefaultProcess("TST");
	}

	/** A user of the company who is in no department is offered only the "not chosen" entry. */
	@Test(timeout = 60000)
	public void userInNoDepartmentIsOfferedOnlyTheNotChosenEntry()
	{
		UserRow server = UserTable.getInstance().getRowByLogin("server");
		UserRow user = (UserRow) UserTable.getInstance().createRow(server);
		CRMRuntime.getInstance().setUser(user);
		assertEquals("<option selected value=\"-1\">-- Select --</option>", new Sender().getHtmlDepartment().trim());
	}
}
