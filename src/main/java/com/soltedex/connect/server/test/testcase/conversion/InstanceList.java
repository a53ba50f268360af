package com.soltedex.connect.server.test.testcase.conversion;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.InstanceQueueTable;

/**
 * Simple wrapper class to obtain the information from a Connect Enterprise Server
 * instance queue list stored in this format.
 *
 */
public class InstanceList
{
  /**
   * Constructor
   * @param interaction_id interaction id
   * @throws IllegalArgumentException
   */
  public InstanceList(String interaction_id)
  throws IllegalArgumentException
  {
    // The id string must parse as a long; a non-numeric value throws NumberFormatException, which
    // is a subclass of IllegalArgumentException.
    Long id = new Long(interaction_id);
    init(id.longValue());
  }

  /**
   * Get the instance queue rows for an interaction id
   * @param interaction_id interaction id
   * @throws IllegalArgumentException
   */
  private void init(long interaction_id)
  throws IllegalArgumentException
  {
    InstanceQueueTable iqt = InstanceQueueTable.getInstance();
    // Replaces the empty list set at the field, so the size reflects only this interaction.
    instance_queue_list = iqt.getRowsByInteractionId_TE(interaction_id);
  }

  /**
   * Get the array size
   * @return array size
   */
  public int getArraySize()
  {
    return instance_queue_list.size();
  }

  /**
   * Get the instance id
   * @param index index into the array
   * @return instance id
   * @throws IndexOutOfBoundsException
   */
  private long getInstanceId(int index)
  throws IndexOutOfBoundsException
  {
    InstanceQueueRow iqr = (InstanceQueueRow) instance_queue_list.elementAt(index);
    // Returns the queue row's own id, which is the value this class calls the instance id.
    return iqr.getID();
  }

  /**
   * Get the instance id as a string
   * @param index index into the array
   * @return instance id as string
   * @throws IndexOutOfBoundsException
   */
  public String getInstanceIdAsString(int index)
  throws IndexOutOfBoundsException
  {
    long id = getInstanceId(index);
    Long l = new Long(id);
    return l.toString();
  }

  /**
   * Starts empty so getArraySize() is defined even before init assigns the list.
   */
  private VArray instance_queue_list = new VArray();

}
