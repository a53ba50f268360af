/*
 * Links a group ID to a campaign ID; getCampaign looks the campaign up in CampaignTable on every
 * call instead of caching it.
 */
package com.soltedex.connect.common.db;

public final class CampaignGroupDetailRow extends NormalDataRow {

   /**
   * Set the row default if it has one.
   */
  protected void setRowDefaults() {
  }


  public long getGroupId() {
    return getLong("group_id");
  }

  public void setGroupId(long id) {
    setLong("group_id", id);
  }

  public long getCampaignId() {
    return getLong("campaign_id");
  }

  public void setCampaignId(long id) {
    setLong("campaign_id", id);
  }

  public CampaignRow getCampaign() {
    return (CampaignRow) CampaignTable.getInstance().getRow(getCampaignId());
  }


}
