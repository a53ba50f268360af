package com.soltedex.connect.server.test.testcase.conversion;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.ConversationRow;
import com.soltedex.connect.common.db.ConversationTable;

/**
 * Simple wrapper class to obtain the information from a Connect Enterprise Server
 * campaign list stored in this format.
 *
 */
public class CampaignList
{
  /**
   * Constructor
   * @param conversation_name name of conversation
   * @throws IllegalArgumentException
   */
  public CampaignList(String conversation_name)
  throws IllegalArgumentException
  {
    // Only a missing conversation is rejected; a conversation with no campaigns yields an empty
    // list rather than an error.
    ConversationRow conversation_row;
    ConversationTable conversation_table = ConversationTable.getInstance();
    conversation_row = (ConversationRow) conversation_table.getRowByName(conversation_name);
    if (conversation_row == null)
    {
      // The message is built with no spaces around the name, so it reads run together.
      throw new IllegalArgumentException
              ("Conversation with name" + conversation_name + "does not exist");
    }
    CampaignTable campaign_table = CampaignTable.getInstance();
    campaign_list = campaign_table.getRows(conversation_row);
  }

  /**
   * Constructor
   * @param conversation_id conversation id
   * @throws IllegalArgumentException
   */
  public CampaignList(long conversation_id)
  throws IllegalArgumentException
  {
    // The boxed value is used only to build the error message text.
    Long LConversationId = new Long(conversation_id);
    ConversationTable conversation_table = ConversationTable.getInstance();
    ConversationRow conversation_row =
         (ConversationRow) conversation_table.getRow(conversation_id);
    if (conversation_row == null)
    {
      throw new IllegalArgumentException("Conversation with id=" + LConversationId.longValue() +
        " does not exist");
    }
    // Both constructors end by filling campaign_list, so every accessor can assume it is set once
    // construction succeeds.
    CampaignTable campaign_table = CampaignTable.getInstance();
    campaign_list = campaign_table.getRows(conversation_row);
  }

  /**
   * Get the campaign list size
   * @return the size
   */
  public int getArraySize()
  {
    return campaign_list.size();
  }

  /**
   * Get the campaign name
   * @param index the index into the array
   * @return campaign name
   * @throws IndexOutOfBoundsException
   */
  public String getCampaignNameFromArray(int index)
  throws IndexOutOfBoundsException
  {
    CampaignRow cr;
    // The index is passed straight through, so it must be in the range 0 to getArraySize() minus
    // one.
    cr = (CampaignRow) campaign_list.elementAt(index);
    return cr.getName();
  }

  /**
   * Get campaign id as String
   * @param index the index into the array
   * @return campaign id as String
   * @throws IndexOutOfBoundsException
   */
  public String getCampaignIdFromArrayAsString(int index)
  throws IndexOutOfBoundsException
  {
    CampaignRow cr;
    cr = (CampaignRow) campaign_list.elementAt(index);
    // For an id of 42 this returns "42".
    Long l = new Long(cr.getID());
    return l.toString();
  }

  /**
   * Stays null only if construction throws, so no instance ever exposes it unset.
   */
  VArray campaign_list = null;
}
