/*
 * Campaign node that takes its name and type from the campaign row and groups incoming instances
 * under one InteractionView per interaction ID.
 */
package com.soltedex.connect.common.bl.activity;

import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;

public class CampaignView extends ActivityViewParent
{
	public CampaignView(long campaignID)
	{
		setID(campaignID);

		CampaignRow row = (CampaignRow) CampaignTable.getInstance().getRow(campaignID);
		setName(row.getName());
		setType(row.getTypeName());
	}

	void addInstanceView(InstanceView iv)
	{
		ActivityView av = lookupChild(iv.getInteractionID());
		if (av == null)
		{
			av = (ActivityView) new InteractionView(iv.getInteractionID());
			addChild(av);
		}
		av.addInstanceView(iv);
	}

	/**
	 * Shows its interactions only when expanding to instance or interaction level.
	 */
	public boolean isExpandChildren(int nLevel)
	{
		return nLevel <= ActivityView.INTERACTION_LEVEL;
	}
}
