/*
 * Singleton access to CAMPAIGN_GROUP_DETAIL, the rows that pair groups with campaigns. Rows can be
 * created from a group ID or GroupRow with an explicit user, or from a campaign alone. Rows are
 * found or deleted by campaign, by group ID or by the pair.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

public class CampaignGroupDetailTable extends NormalDataTable {

  private static CampaignGroupDetailTable table = new CampaignGroupDetailTable();

  public static CampaignGroupDetailTable getInstance() {
    return table;
  }

  private CampaignGroupDetailTable() {
    super("CAMPAIGN_GROUP_DETAIL");
  }

  public CampaignGroupDetailRow createRow(long groupID, CampaignRow campaign, UserRow user) {
    // The row is created for the given user rather than the campaign's user, as
    // createRow(CampaignRow) uses.
    CampaignGroupDetailRow row = (CampaignGroupDetailRow) createRow(user);
    row.setGroupId(groupID);
    row.setCampaignId(campaign.getID());
    return row;
  }

  public CampaignGroupDetailRow createRow(GroupRow group, CampaignRow campaign, UserRow user) {
    return createRow(group.getID(), campaign, user);
  }

  public void deleteRows(CampaignRow campaign) {
    DataDeletion dd = new DataDeletion("CAMPAIGN_ID = ?");
    dd.addParam(campaign.getID());
    deleteRows(dd);
  }

  public VArray getRows(CampaignRow campaign) {
    DataSelect ds = new DataSelect("CAMPAIGN_ID = ?");
    ds.addParam(campaign.getID());
    return getRows(ds);
  }

  public VArray getRows(long groupID) {
    DataSelect ds = new DataSelect("GROUP_ID = ?");
    ds.addParam(groupID);
    return getRows(ds);
  }

  public CampaignGroupDetailRow getRow(CampaignRow campaign, GroupRow group) {
    DataSelect ds = new DataSelect("CAMPAIGN_ID = ? and GROUP_ID = ?");
    ds.addParam(campaign.getID());
    ds.addParam(group.getID());
    return (CampaignGroupDetailRow) getRow(ds);
  }

  public DataRow createRow(CampaignRow campaign) {
    // Only the campaign ID is filled here, so the group ID stays at whatever the new row defaults
    // to.
    CampaignGroupDetailRow newRow = (CampaignGroupDetailRow) createRow(campaign.getUser());
    newRow.setCampaignId(campaign.getID());
    return newRow;
  }
}
