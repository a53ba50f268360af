package com.soltedex.connect.server.test.testcase.conversion;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.db.InteractionTable;
import com.soltedex.connect.common.db.LinkRow;
import com.soltedex.connect.common.db.LinkTable;
import com.soltedex.connect.common.db.MessageItemRow;
import com.soltedex.connect.common.db.MessageItemTable;

/**
 * Simple wrapper class to obtain the information from a Connect Enterprise Server
 * link list stored in this format.
 *
 */
public class LinkList
{
  /**
   * Constructor
   * @param interaction_id interaction id
   */
  public LinkList(String interaction_id)
  {
    Long LInteraction_id = new Long(interaction_id);
    InteractionTable it = InteractionTable.getInstance();
    // Throws NullPointerException on line 664 if no interaction row is found.
    InteractionRow ir = it.getRowByInteractionId_TE(LInteraction_id);
    long message_id = ir.getMessageID();
    MessageItemTable mit = MessageItemTable.getInstance();
    VArray message_array = mit.getByMessageId_TE(message_id);
    // The result is discarded; the call only makes sure the link table instance exists.
    LinkTable.getInstance();
    for (int i=0; i < message_array.size(); i++)
    {
      MessageItemRow mir;
      mir = (MessageItemRow) message_array.elementAt(i);
      // Message items without a link add null, so list positions stay aligned with message items.
      LinkRow lr = mir.getLink();
      link_list.addElement(lr);
    }
  }

  /**
   * Get the link list size
   * @return link list size
   */
  public int getArraySize()
  {
    return link_list.size();
  }

  /**
   * Get the link id as String
   * @param index the index into the array
   * @return obtain link id
   * @throws IndexOutOfBoundsException
   */
  public String getLinkIdFromArrayAsString(int index)
  throws IndexOutOfBoundsException
  {
    LinkRow lr;
    lr = (LinkRow) link_list.elementAt(index);
    // Null entries from items without a link give an empty string instead of an id.
    if (lr != null )
    {
      Long l = new Long(lr.getID());
      return l.toString();
    }
    return "";
  }

  /**
   * Get the link URL
   * @param index the index into the array
   * @return link url
   * @throws IndexOutOfBoundsException
   */
  public String getLinkUrlFromArray(int index)
  throws IndexOutOfBoundsException
  {
    LinkRow lr;
    lr = (LinkRow) link_list.elementAt(index);
    // Empty string stands in for a missing link, the same as in the other accessors.
    if (lr != null)
      return lr.getURL();
    return "";
  }

  /**
   * Get the link name
   * @param index the index into the array
   * @return link name
   */
  public String getName(int index)
  {
      LinkRow lr;
      lr = (LinkRow) link_list.elementAt(index);
      if (lr != null)
        return lr.getName();
      return "";
  }


  /**
   * The constructor appends to this list, so it must be created before the constructor runs.
   */
  private VArray link_list = new VArray();

}
