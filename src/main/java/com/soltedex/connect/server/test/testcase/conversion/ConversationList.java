package com.soltedex.connect.server.test.testcase.conversion;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.ConversationRow;
import com.soltedex.connect.common.db.ConversationTable;

/**
 * Simple wrapper class for obtaining information from a list of conversations
 * stored in the Cache format.
 *
 */
public class ConversationList
{

  /**
   * Default constructor
   */
  public ConversationList()
  {
  }

  /**
   * Constructor
   * @param startId starting id
   * @param chunk chunk size
   */
  public ConversationList(long startId, long chunk)
  {
    // This constructor and shove() both replace the whole list through init, so the last call
    // wins.
    init(startId,chunk);
  }

  /**
   * Call the init method
   * @param startId starting id
   * @param chunk chunk size
   */
  public void shove(long startId, long chunk)
  {
    // Each call discards the previous chunk, which lets one instance page through conversations.
    init(startId,chunk);
  }

  /**
   * Get conversation by chunk
   * @param startId starting id
   * @param chunk chunk size
   */
  private void init(long startId, long chunk)
  {
    ConversationTable conversation_table = ConversationTable.getInstance();
    // The list depends only on startId and chunk as given; no range checking happens here.
    conversation_row_list = conversation_table.getConversationByChunk(startId, chunk);
  }

  /**
   * Get the list size
   * @return the array size
   */
  public int getArraySize()
  {
    // Throws NullPointerException when the default constructor was used and neither the other
    // constructor nor shove() has filled the list.
    return conversation_row_list.size();
  }

  /**
   * Get the conversation id
   * @param index the index into the array
   * @return conversation id
   * @throws IndexOutOfBoundsException
   */
  public long getConversationIdFromArray(int index)
  throws IndexOutOfBoundsException
  {
    ConversationRow cr;
    cr = (ConversationRow) conversation_row_list.elementAt(index);
    return cr.getID();
  }

  /**
   * Get the conversation id as String
   * @param index the index into the array
   * @return  conversation id as string
   * @throws IndexOutOfBoundsException
   */
  public String getConversationIdFromArrayAsString(int index)
  throws IndexOutOfBoundsException
  {
    return new Long(getConversationIdFromArray(index)).toString();
  }

  /**
   * Get the conversation name
   * @param index the index into the array
   * @return always null; the name is not looked up
   * @throws IndexOutOfBoundsException
   */
  public String getConversationName(int index)
  throws IndexOutOfBoundsException
  {
    // The index is ignored, so no IndexOutOfBoundsException is raised despite the declaration.
    return null;
  }

  /**
   * Null until init runs, which the default constructor never does.
   */
  VArray conversation_row_list = null;
}
