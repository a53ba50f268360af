/*
 * Gives shared access to QUIET_PERIOD and finds the quiet periods that apply to a campaign or to a
 * queued instance. The campaign's quiet level picks the source: SYSTEM rows for all campaigns,
 * COMPANY rows for the campaign's company, or else the rows tied to the campaign itself. Instance
 * lookups first find the campaign through the instance's interaction ID and then apply the same
 * level logic.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.Debug;

public class QuietPeriodTable extends MasterDataTable {
	
	private static QuietPeriodTable table = new QuietPeriodTable();

	public static QuietPeriodTable getInstance() {
		return table;
	}

	private QuietPeriodTable() {
		super("QUIET_PERIOD");
	}


	public VArray getRows(CampaignRow campaign) {
		DataSelect ds = new DataSelect("CAMPAIGN_ID = ?");
		ds.addParam(campaign.getID());
		return getRows(ds);
	}

	public QuietPeriodRow createRow(CampaignRow campaign) {
		// The row takes the campaign's user and is linked to it by campaign ID.
		QuietPeriodRow row = (QuietPeriodRow) createRow(campaign.getUser());
		row.setCampaignID(campaign.getID());
		return row;
	}
	
		
	/**
	 * A deleted campaign is logged and no quiet periods are returned.
	 */
	public VArray getQuietPeriodRowsForInstance(InstanceQueueRow instanceQueueRow){
	
		long interaction_id = instanceQueueRow.getInteractionID();
		// The campaign is found from the instance's interaction ID, not from a campaign ID on the
		// instance.
		CampaignRow campaignRow = CampaignTable.getInstance().getRowForInteraction(interaction_id);
		if(campaignRow == null)
		{
			Debug.CM.println("Campaign row has been deleted for instance id = "+instanceQueueRow.getID()+", interaction id = "+interaction_id);
			// Returns an empty array rather than null, so callers can loop over the result without
			// a null check.
			return new VArray();
		}
		return getQuietPeriodRowsUsingQuietLevelLogic(campaignRow);
	}
	
	/**
	 * Checks if the quiet level is system (then returns system wide quiet periods),
	 * if it is company based (then returns company wide quiet periods),
	 * finally falls back to campaign level quiet periods (default).
	 * @param campaignRow
	 */
	
	public VArray getQuietPeriodRowsUsingQuietLevelLogic(CampaignRow campaignRow){
		
		
		VArray quietPeriods = null;
		String campQuietLevel = campaignRow.getQuietLevel();
		String campName = campaignRow.getName();
		// The constant is the receiver of equalsIgnoreCase, so a null level throws no exception
		// and falls through to the campaign branch. A lower-case "company" still selects company
		// periods.
		if (QuietPeriodRow.QUIET_LEVEL_SYSTEM.equalsIgnoreCase(campQuietLevel)) {
			Debug.DBV.println("fetch system quiet periods for campaign named = "+campName);
			quietPeriods = QuietPeriodTable.getInstance().getSystemQuietPeriods();
		}
		else
		if (QuietPeriodRow.QUIET_LEVEL_COMPANY.equalsIgnoreCase(campQuietLevel)) {
			Debug.DBV.println("fetch company quiet periods for campaign named = "+campName);
			quietPeriods = QuietPeriodTable.getInstance().getCompanyQuietPeriods(campaignRow.getCompanyID());
		}
		else {
			Debug.DBV.println("fetch campaign quiet periods for campaign named = "+campName);
			// Any level other than SYSTEM or COMPANY, including null or empty, uses the rows tied
			// to this campaign's ID.
			quietPeriods = QuietPeriodTable.getInstance().getRows(campaignRow);	
		}

		return quietPeriods;
	}
	
	public VArray getQuietPeriodRowsForCampaign(CampaignRow campaignRow){
		
		long campaign_id = campaignRow.getID();
		// Selects the same rows as getRows(campaign) and applies no quiet-level logic.
		String where = "CAMPAIGN_ID= "+campaign_id;
		DataSelect ds = new DataSelect(where);
		return QuietPeriodTable.getInstance().getRows(ds);
	}
	/**
	 * Returns all quiet periods at the SYSTEM level.
	 */
	public VArray getSystemQuietPeriods(){
		
		// There is no company filter, so SYSTEM rows apply to campaigns of every company.
		DataSelect quietPeriodselectFetchMasterSystemQuietPeriodsData = new DataSelect(
		"QUIET_LEVEL = ?");
		quietPeriodselectFetchMasterSystemQuietPeriodsData.addParam(QuietPeriodRow.QUIET_LEVEL_SYSTEM);

		return QuietPeriodTable.getInstance().getRows(quietPeriodselectFetchMasterSystemQuietPeriodsData);
	}
	/**
	 * 
	 * @param companyId (The companyId for which we're looking for company quiet periods)
	 */	
	public VArray getCompanyQuietPeriods(long companyId){
		
		DataSelect quietPeriodselectFetchMasterCompanyQuietPeriodsData = new DataSelect(
		"QUIET_LEVEL = ? and COMPANY_ID = ?");
		// Both level and company must match, so a COMPANY row that belongs to another company is
		// never returned.
		quietPeriodselectFetchMasterCompanyQuietPeriodsData.addParam(QuietPeriodRow.QUIET_LEVEL_COMPANY);
		quietPeriodselectFetchMasterCompanyQuietPeriodsData.addParam(companyId);

		return QuietPeriodTable.getInstance().getRows(quietPeriodselectFetchMasterCompanyQuietPeriodsData);
	}
	
}
