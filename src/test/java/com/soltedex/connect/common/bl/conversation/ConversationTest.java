package com.soltedex.connect.common.bl.conversation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.tq.EventParameterFilter;
import com.soltedex.connect.common.bl.tq.TargetingQuery;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.DataTable;
import com.soltedex.connect.common.db.EventDetailRow;
import com.soltedex.connect.common.db.EventDetailTable;
import com.soltedex.connect.common.db.EventRow;
import com.soltedex.connect.common.db.EventTable;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.db.InteractionTable;
import com.soltedex.connect.common.db.UserTable;
import com.soltedex.connect.common.lib.CRMRuntime;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The conversation business objects, for the server user, in the seeded MariaDB that
 * database.properties names.
 */
public class ConversationTest
{
	@BeforeClass
	public static void standalone()
	{
		System.setProperty("connect.standalone", "true");
		DataTable.setDefaultProcess("TST");
		CRMRuntime.getInstance().setUser(UserTable.getInstance().getRowByLogin("server"));
	}

	private static String unique(String prefix)
	{
		return prefix + " " + System.nanoTime();
	}

	/**
	 * A parameter in the list of all event parameters that a filter shows belongs to its own
	 * event, so it cannot take the name of another parameter of that event.
	 */
	@Test
	public void parameterListedForAFilterBelongsToItsOwnEvent()
	{
		EventRow event = (EventRow) EventTable.getInstance().createRow();
		event.setName(unique("Purchase"));
		event.update();
		EventDetailRow amount = EventDetailTable.getInstance().createRow(event);
		amount.setName("amount");
		amount.update();
		EventDetailRow price = EventDetailTable.getInstance().createRow(event);
		price.setName("price");
		price.update();

		EventParameterList list = new EventParameterList(new EventParameterFilter(new TargetingQuery()));
		for (int i = 0; i < list.size(); i++)
		{
			EventParameter param = (EventParameter) list.elementAt(i);
			if (param.getEventDetailRow().getID() == price.getID())
			{
				try
				{
					param.setName("amount");
					fail("the name of another parameter of the same event");
				}
				catch (BadValueException expected)
				{
				}
				return;
			}
		}
		fail("the new parameter is not listed");
	}

	/**
	 * In a campaign with two mains, the first of them is not offered "All segments", which only
	 * the one main of a campaign may take.
	 */
	@Test
	public void firstOfTwoMainsIsNotOfferedAllSegments()
	{
		CampaignRow camp = campaignWithMains(2);
		Interaction first = (Interaction) new StandardCampaign(camp).getInteractions().elementAt(0);
		assertFalse(first.isAllSegAllowed());
	}

	/**
	 * The one main of a campaign, read again by its id as the interaction editor reads it, is
	 * offered "All segments".
	 */
	@Test
	public void onlyMainReadByItsIdIsOfferedAllSegments()
	{
		CampaignRow camp = campaignWithMains(1);
		long main = ((Interaction) new StandardCampaign(camp).getInteractions().elementAt(0)).getID();
		Interaction edited = new Interaction((InteractionRow) InteractionTable.getInstance().getRow(main),
				new StandardCampaign(camp));
		assertTrue(edited.isAllSegAllowed());
	}

	/** A stored standard campaign with this many main interactions. */
	private static CampaignRow campaignWithMains(int mains)
	{
		CampaignRow camp = (CampaignRow) CampaignTable.getInstance().createRow();
		camp.setType(CampaignRow.STANDARD_CAMPAIGN);
		camp.setName(unique("Mains"));
		camp.update();
		for (int i = 0; i < mains; i++)
		{
			InteractionRow main = InteractionTable.getInstance().createRow(camp);
			main.setName(unique("main"));
			main.setType(Interaction.MAIN_MESSAGE);
			main.update();
		}
		return camp;
	}
}
