/*
 * A named rule linking a campaign type code and interaction type code to one targeting query ID,
 * with plain getters and setters over its columns.
 */
package com.soltedex.connect.common.db;

/**
 * TQRulesRow
 */
public final class TQRulesRow extends DataRow
{
  /**
   * Nothing is defaulted, so every column starts as the base row leaves it.
   */
  protected void setRowDefaults()
  {
  }

  public String getName()
  {
    return getString("name");
  }

  public void setName(String name)
  {
    setString("name", name);
  }

  public long getTargetingQueryID()
  {
    return getLong("targeting_query_id");
  }

  public void setTargetingQueryID(long id)
  {
    setLong("targeting_query_id", id);
  }

  public int getInteractionType()
  {
    return getInt("interaction_type_code");
  }

  public void setInteractionType(int type)
  {
    setInt("interaction_type_code", type);
  }

  public int getCampaignType()
  {
    return getInt("campaign_type_code");
  }

  public void setCampaignType(int type)
  {
    setInt("campaign_type_code", type);
  }
}
