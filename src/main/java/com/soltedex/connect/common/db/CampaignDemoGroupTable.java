/*
 * Singleton access to CAMPAIGN_DEMO_GROUP rows, which tie campaigns to attributes. It lists,
 * deletes and creates a campaign's rows, finds one campaign and attribute pair, and checks whether
 * any campaign uses an attribute.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

public class CampaignDemoGroupTable extends NormalDataTable {

  private static CampaignDemoGroupTable table = new CampaignDemoGroupTable();

  public static CampaignDemoGroupTable getInstance() {
    return table;
  }

  private CampaignDemoGroupTable() {
    super("CAMPAIGN_DEMO_GROUP");
  }
  public VArray getRows(CampaignRow campaign) {
    DataSelect ds = new DataSelect("CAMPAIGN_ID = ?");
    ds.addParam(campaign.getID());
    return getRows(ds);
  }

  public void deleteRows(CampaignRow campaign) {
    DataDeletion dd = new DataDeletion("CAMPAIGN_ID = ?");
    dd.addParam(campaign.getID());
    deleteRows(dd);
  }

  public DataRow createRow(CampaignRow campaign) {
    // The new row takes the campaign's user and ID; the attribute is left for the caller to set.
    CampaignDemoGroupRow newRow = (CampaignDemoGroupRow) createRow(campaign.getUser());
    newRow.setCampaignID(campaign.getID());
    return newRow;
  }

  public CampaignDemoGroupRow getRow(CampaignRow campaign, AttributeRow attrib) {
    DataSelect ds = new DataSelect("CAMPAIGN_ID = ? and ATTRIBUTE_ID = ?");
    ds.addParam(campaign.getID());
    ds.addParam(attrib.getID());
    return (CampaignDemoGroupRow) getRow(ds);
  }
  
  /**
   * True when at least one row, for any campaign, references the attribute.
   */
  public boolean exists(AttributeRow attRow) {
    DataSelect ds = new DataSelect("ATTRIBUTE_ID = ?");
    ds.addParam(attRow.getID());
    return exists(ds);
  }
}
