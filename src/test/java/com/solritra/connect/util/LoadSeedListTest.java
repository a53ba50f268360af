package com.solritra.connect.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.BaseCustAttributesTable;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.DataTable;
import com.soltedex.connect.common.db.GroupRow;
import com.soltedex.connect.common.db.GroupTable;
import com.soltedex.connect.common.db.GroupUsersRow;
import com.soltedex.connect.common.db.GroupUsersTable;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.db.UserTable;
import com.soltedex.connect.common.lib.crypto.TempCrypto;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The seed list loader on a group, an attribute and a login user of its own (in the default
 * company, which the tool uses) in the MariaDB that database.properties names.
 */
public class LoadSeedListTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String tag;
	private GroupRow group;

	/**
	 * The group becomes the list of the file: before the group is made its name adds nobody;
	 * -preview changes nothing; then addresses (case and blanks ignored) are added as seed users
	 * made by the login user, each customer of the group gets the attributes of the properties
	 * file, and members left out of a later list go.
	 */
	@Test
	public void groupFollowsSeedFile() throws Exception
	{
		TempCrypto.install();
		// Set before any table is used.
		System.setProperty("connect.standalone", "true");
		DataTable.setDefaultProcess("TST");
		// The nanosecond tag makes every name unique per run, so rows left in the shared database
		// by earlier runs never collide.
		tag = Long.toString(System.nanoTime());
		UserRow login = (UserRow) UserTable.getInstance().createRow();
		login.setLogin("seeder" + tag);
		// The tool works in the default company, so the login user, group and attribute all belong
		// to it.
		login.setCompanyID(CompanyRow.DEFAULT_COMPANY);
		login.update();
		// The group does not exist yet: the run adds nobody and creates no customer for the
		// address.
		run("seeder" + tag, "Seeds" + tag, file("none.txt", address("a") + "\n").getPath());
		assertNull(CustomerTable.getInstance().getCustomerByEmail(address("a")));
		group = (GroupRow) GroupTable.getInstance().createRow();
		group.setName("Seeds" + tag);
		group.setCompanyID(CompanyRow.DEFAULT_COMPANY);
		group.update();
		AttributeRow city = (AttributeRow) AttributeTable.getInstance().createRow();
		city.setName("City" + tag);
		city.setCompanyID(CompanyRow.DEFAULT_COMPANY);
		city.setDataType(12);
		city.setBounded(false);
		// The attribute's value lives in CITY of CUSTOMER_MASTER, joined on CUSTOMER_ID.
		city.setExtTable("CUSTOMER_MASTER");
		city.setExtTableValueField("CITY");
		city.setExtTableJoinField("CUSTOMER_ID");
		city.setExtCustJoinField("CUSTOMER_ID");
		city.update();
		File attrs = file("attrs.properties", "City" + tag + "=Springfield\n");

		// A preview with an attribute file leaves the group empty.
		run("-preview", "seeder" + tag, "Seeds" + tag, file("a.txt", address("a") + "\n").getPath(), attrs.getPath());
		assertEquals("[]", members(null, null).toString());

		// The list repeats a, has B in upper case with blanks and a blank line; it gives exactly
		// two members, a and b, lower-cased.
		run("seeder" + tag, "Seeds" + tag, file("ab.txt", address("a") + "\n  " + address("B") + " \n\n" + address("a") + "\n").getPath(), attrs.getPath());
		assertEquals("[" + address("a") + ", " + address("b") + "]", members(login, city).toString());

		File bc = file("bc.txt", address("b") + "\n" + address("c") + "\n");
		// A preview with a list and a different city changes neither the members nor Springfield.
		run("-preview", "seeder" + tag, "Seeds" + tag, bc.getPath(), file("other.properties", "City" + tag + "=Shelbyville\n").getPath());
		assertEquals("[" + address("a") + ", " + address("b") + "]", members(login, city).toString());
		// Without an attribute file: a, left out of the list, goes and c comes in; c has no city,
		// so attributes are not checked.
		run("seeder" + tag, "Seeds" + tag, bc.getPath());
		assertEquals("[" + address("b") + ", " + address("c") + "]", members(null, null).toString());
	}

	private String address(String name)
	{
		return name + tag + "@seeds.example";
	}

	private File file(String name, String text) throws Exception
	{
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static void run(String... args)
	{
		LoadSeedList.main(args);
	}

	/**
	 * The addresses of the group's members; with a login user and an attribute, checks that the
	 * login user added each member as a seed-list user in a department (as the users list takes
	 * them) and that each member's customer has Springfield as its city.
	 */
	private TreeSet<String> members(UserRow login, AttributeRow city)
	{
		TreeSet<String> emails = new TreeSet<String>();
		DataRowArray rows = GroupUsersTable.getInstance().getRows(group);
		for (int i = 0; i < rows.size(); i++)
		{
			GroupUsersRow member = (GroupUsersRow) rows.elementAt(i);
			emails.add(member.getUserRow().getEmailAddress());
			if (login != null)
			{
				// INSERT_USER holds the ID of the login user who added the member.
				assertEquals(login.getID(), member.getLong("INSERT_USER"));
				assertTrue(member.getUserRow().isSeedlist());
				assertNotNull(member.getUserRow().getDepartmentRow());
				// The value is read through the attribute's own table for the member's customer.
				assertEquals("Springfield", BaseCustAttributesTable.getInstance(city).getRow(member.getUserRow().getCustomer(), city).getValue());
			}
		}
		return emails;
	}
}
