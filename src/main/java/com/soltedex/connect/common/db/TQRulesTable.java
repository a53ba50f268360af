/*
 * Singleton access to the targeting query rules, looked up by campaign type code and interaction
 * type code together.
 */
package com.soltedex.connect.common.db;

/**
 * TQRulesTable
 */
public class TQRulesTable extends DataTable
{
  private static TQRulesTable table = new TQRulesTable();
  
  public static TQRulesTable getInstance()
  {
    return(table);
  }
  
  // Can only be created internally
  private TQRulesTable()
  {
    super("TARGETING_QUERY_RULES");
  }
  
  public TQRulesRow getRow(int campaignCode, int interactionCode)
  {
    DataSelect ds = new DataSelect("CAMPAIGN_TYPE_CODE = ? and " +
                                   "INTERACTION_TYPE_CODE = ?");
    // Parameter order must match the placeholders: campaign first, then interaction.
    ds.addParam(campaignCode);
    ds.addParam(interactionCode);
    return((TQRulesRow) getRow(ds));
  }
}
