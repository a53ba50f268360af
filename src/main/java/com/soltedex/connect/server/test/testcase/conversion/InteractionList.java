package com.soltedex.connect.server.test.testcase.conversion;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.db.InteractionTable;

/**
 * Simple wrapper class to obtain the information from a Connect Enterprise Server
 * interaction list stored in this format.
 *
 */
public class InteractionList
{


  /**
   * Sentinel that selects every interaction type; it is kept outside the accepted type codes 1, 2
   * and 3 so the two cases cannot overlap.
   */
  public static final int TYPE_CODE_ALL_INTERACTIONS = -99;

   /**
   * Constructor
   * @param campaign_id campaign id
   */
  public InteractionList(String campaign_id)
  {
    Long LCampaignId = new Long(campaign_id);
    // The public constructor always asks for all types, so the type-filtered branch is reached
    // only through init.
    init(LCampaignId.longValue(), TYPE_CODE_ALL_INTERACTIONS);
  }

  /**
   * Get the data based on type and campaign id
   * @param campaign_id campaign id
   * @param type_code interaction type code 1, 2 or 3, or TYPE_CODE_ALL_INTERACTIONS
   */
  private void init(long campaign_id, int type_code)
  {
    CampaignRow campaign_row;
    CampaignTable campaign_table = CampaignTable.getInstance();
    // Looked up before the type check, so an unknown campaign id fails here even when the type
    // code is also invalid.
    campaign_row = campaign_table.getRowByID_TE(campaign_id);
    InteractionTable it = InteractionTable.getInstance();
    // Only 1, 2 and 3 are passed on as type filters; any other value except the sentinel is
    // rejected below.
    if (type_code == 2 ||
        type_code == 1 ||
        type_code == 3)
    {
      interaction_list = it.getRowsByType(campaign_row, type_code);
    }
    else if (type_code == InteractionList.TYPE_CODE_ALL_INTERACTIONS)
    {
      interaction_list = it.getRows(campaign_row);
    }
    else
      throw new IllegalArgumentException("Interaction with type_code <"
        + type_code + "> is invalid");
  }

  /**
   * Get the list size
   * @return the array size
   */
  public int getArraySize()
  {
    return interaction_list.size();
  }

  /**
   * Get the interaction id
   * @param index the index into the array
   * @return the interaction id in long format
   */
  private long getInteractionId(int index)
  {
    InteractionRow ir = (InteractionRow) interaction_list.elementAt(index);
    return ir.getID();
  }

  /**
   * Get the interaction id as String
   * @param index the index into the array
   * @return interaction id as string
   */
  public String getInteractionIdAsString(int index)
  {
    long id = getInteractionId(index);
    Long l = new Long(id);
    return l.toString();
  }

  /**
   * Get the interaction name
   * @param index the index into the array
   * @return the interaction name
   */
  public String getInteractionName(int index)
  {
    InteractionRow ir = (InteractionRow) interaction_list.elementAt(index);
    return ir.getName();
  }

  /**
   * Overwritten by init; the initial empty list matters only if init throws.
   */
  private VArray interaction_list = new VArray();
}
