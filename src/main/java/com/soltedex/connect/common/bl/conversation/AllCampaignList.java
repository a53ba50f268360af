package com.soltedex.connect.common.bl.conversation;

import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.UserRow;

/**
 * List of the campaigns the current user can view.
 * 
 */
public class AllCampaignList extends CampaignList
{

	/**
	 * The department flag is passed through, so users with access to all departments are not
	 * limited to their own department.
	 */
	public AllCampaignList ()
	{
		DataRowArray rows = null;
		UserRow userRow = getUser ();

		//         only the campaigns for this user
		rows = CampaignTable.getInstance ().getCampaignsForView ( userRow,
				userRow.hasAccessToAllDepartments () );
		addCampaigns ( rows );
	}

	/**
	 * This list has no parent conversation, so this is always null.
	 */
	protected Conversation getParentConversation ()
	{
		return null;
	}
}
