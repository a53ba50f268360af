package com.soltedex.connect.common.db;

import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Senders, segmentation models and audience models made as the admin pages make them (no
 * deactivate flag set on a new row) are listed among the active ones of their user, in the seeded
 * MariaDB that database.properties names.
 */
public class NewRowsListedTest
{
	@BeforeClass
	public static void standalone()
	{
		System.setProperty("connect.standalone", "true");
		DataTable.setDefaultProcess("TST");
	}

	@Test
	public void newModelsAreListedAsActive()
	{
		UserRow user = UserTable.getInstance().getRowByLogin("server");
		SenderRow sender = (SenderRow) SenderTable.getInstance().createRow(user);
		sender.setName("listed sender " + System.nanoTime());
		sender.update();
		SegmentModelRow model = (SegmentModelRow) SegmentModelTable.getInstance().createRow(user);
		model.setName("listed model " + System.nanoTime());
		model.update();
		TargetingQueryRow audience = (TargetingQueryRow) TargetingQueryTable.getInstance().createRow(user);
		audience.setType(TargetingQueryRow.AUDIENCE_TQ);
		audience.setName("listed audience " + System.nanoTime());
		audience.update();
		try
		{
			assertTrue(listed(SenderTable.getInstance().getRowsByUser(user), sender));
			assertTrue(listed(SegmentModelTable.getInstance().getRowsByUser(user), model));
			assertTrue(listed(TargetingQueryTable.getInstance().getRowsByUser(user), audience));
		}
		finally
		{
			sender.delete();
			model.delete();
			audience.delete();
		}
	}

	private static boolean listed(DataRowArray rows, MasterDataRow row)
	{
		for (int i = 0; i < rows.size(); i++)
		{
			if (((MasterDataRow) rows.elementAt(i)).getID() == row.getID())
			{
				return true;
			}
		}
		return false;
	}
}
