package com.soltedex.connect.common.bl.customer;

import static org.junit.Assert.assertFalse;

import com.soltedex.connect.common.db.DataTable;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.db.UserTable;
import com.soltedex.connect.common.lib.CRMRuntime;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The attributes of a customer, in the seeded MariaDB that database.properties names.
 */
public class CustAttributeListTest
{
	@BeforeClass
	public static void standalone()
	{
		System.setProperty("connect.standalone", "true");
		DataTable.setDefaultProcess("TST");
	}

	/** Attributes only read, with no edit, leave the customer unchanged. */
	@Test(timeout = 60000)
	public void attributesJustReadAreNotAChange()
	{
		UserRow server = UserTable.getInstance().getRowByLogin("server");
		CRMRuntime.getInstance().setUser(server);
		Customer customer = new Customer(server.getCustomerID());
		customer.getAttributes();
		assertFalse(customer.isModified(true));
	}
}
