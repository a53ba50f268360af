/*
 * Top node for a conversation that files each instance under one CampaignView per campaign ID,
 * creating that view the first time its ID is seen.
 */
package com.soltedex.connect.common.bl.activity;

import com.soltedex.connect.common.db.ConversationRow;
import com.soltedex.connect.common.db.ConversationTable;
import com.soltedex.connect.common.lib.CRMRuntime;

public class ConversationView extends ActivityViewParent
{
	public ConversationView(long conversationID)
	{
		setID(conversationID);
		// Users with access to all departments see the department name appended, e.g. "Launch /
		// Sales".
		if (CRMRuntime.getInstance().getUser().hasAccessToAllDepartments())
		{
			setName(((ConversationRow) ConversationTable.getInstance().getRow(conversationID)).getName()
					+ " / "
					+ ((ConversationRow) ConversationTable.getInstance().getRow(conversationID))
							.getDepartment().getName());
		}
		else
			setName(((ConversationRow) ConversationTable.getInstance().getRow(conversationID))
					.getName());
	}

	public void addInstanceView(InstanceView iv)
	{
		ActivityView av = lookupChild(iv.getCampaignID());
		if (av == null)
		{
			av = (ActivityView) new CampaignView(iv.getCampaignID());
			addChild(av);
		}
		av.addInstanceView(iv);
	}

	/**
	 * Campaigns become visible when expanding to any level up to CAMPAIGN_LEVEL.
	 */
	public boolean isExpandChildren(int nLevel)
	{
		return (nLevel <= ActivityView.CAMPAIGN_LEVEL);
	}

	/**
	 * The customer, time and ratio figures are fixed at -1 for a conversation; only the seedlist
	 * count is still summed from the children through the parent class.
	 */
	public long getCustomersTargeted()
	{
		return -1;
	}

	public long getTargetingSeconds()
	{
		return -1;
	}

	public long getDeliverySeconds()
	{
		return -1;
	}

	public double getRatioDelivered()
	{
		return -1;
	}

	public double getRatioProfiled()
	{
		return -1;
	}
}
