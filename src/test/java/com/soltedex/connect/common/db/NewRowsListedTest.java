package com.soltedex.connect.common.db;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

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
		// The nanoTime suffix keeps names distinct across runs.
		sender.setName("listed sender " + System.nanoTime());
		sender.update();
		SegmentModelRow model = (SegmentModelRow) SegmentModelTable.getInstance().createRow(user);
		model.setName("listed model " + System.nanoTime());
		model.update();
		TargetingQueryRow audience = (TargetingQueryRow) TargetingQueryTable.getInstance().createRow(user);
		// The type is set before the first update, so the row is saved as an audience.
		audience.setType(TargetingQueryRow.AUDIENCE_TQ);
		audience.setName("listed audience " + System.nanoTime());
		audience.update();
		// The finally block deletes all three rows even when an assertion fails.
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

	/** A campaign without interactions or messages is listed with its own update time. */
	@Test
	public void campaignWithoutInteractionsIsListedWithItsUpdateTime()
	{
		UserRow user = UserTable.getInstance().getRowByLogin("administrator");
		CampaignRow campaign = (CampaignRow) CampaignTable.getInstance().createRow(user);
		campaign.setName("listed campaign " + System.nanoTime());
		campaign.update();
		try
		{
			// The loop returns on a match. Falling out of it means the campaign was not listed.
			DataRowArray rows = CampaignTable.getInstance().getCampaignsForView(user, true);
			for (int i = 0; i < rows.size(); i++)
			{
				if (((CampaignRow) rows.elementAt(i)).getID() == campaign.getID())
				{
					// The campaign has no interactions or messages, yet its update time must be
					// present.
					assertNotNull(((CampaignRow) rows.elementAt(i)).getDate("update_datetime"));
					return;
				}
			}
			fail("campaign not listed");
		}
		finally
		{
			campaign.delete();
		}
	}

	/**
	 * Rows are matched by ID, since the listed rows are other objects than the ones created.
	 */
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
