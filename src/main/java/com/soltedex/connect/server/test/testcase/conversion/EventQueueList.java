package com.soltedex.connect.server.test.testcase.conversion;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.CustomerQueueRow;
import com.soltedex.connect.common.db.CustomerQueueTable;
import com.soltedex.connect.common.db.EventQueueRow;
import com.soltedex.connect.common.db.EventQueueTable;
import com.soltedex.connect.common.db.EventRow;
import com.soltedex.connect.common.db.EventTable;

/**
 * Simple wrapper class to obtain the information from a Connect Enterprise Server
 * Event Queue List stored in this format.
 *
 */
public class EventQueueList
{
  /**
   * Constructor
   * @param customer_id customer id
   * @param instance_id instance id
   * @param campaign_id campaign id
   */
  public EventQueueList(String customer_id, String instance_id, String campaign_id)
  {
    // Each id string must parse as a long, or the constructor throws NumberFormatException.
    Long LCustomer_id = new Long(customer_id);
    Long LInstance_id = new Long(instance_id);
    Long LCampaign_id = new Long(campaign_id);
    CustomerQueueTable cqt = CustomerQueueTable.getInstance();
    // The list holds customer queue rows; event ids are reached from them indirectly through the
    // event queue table.
    event_queue_list = cqt.getRowsByCustInstCamp_TE(LCustomer_id, LInstance_id, LCampaign_id);
  }

  /**
   * Get the event queue list size
   * @return the size
   */
  public int getArraySize()
  {
    return event_queue_list.size();
  }

  /**
   * Get the event queue id
   * @param index the index in to the array
   * @return event queue id
   */
  private long getEventQueueId(int index)
  {
    CustomerQueueRow cqr = (CustomerQueueRow) event_queue_list.elementAt(index);
    return cqr.getEventQueueID();
  }

  /**
   * Get the id as String
   * @param index the index in to the array
   * @return event queue id
   * @throws IndexOutOfBoundsException
   */
  public String getIdAsString(int index)
  throws IndexOutOfBoundsException
  {
    long id = getEventQueueId(index);
    Long LId = new Long(id);
    return LId.toString();
  }

  /**
   * Get the event id
   * @param index the index in to the array
   * @return the event id, or 0 if the event queue row is missing
   */
  public long getEventId(int index)
  {
    // Goes from the customer queue row to its event queue row, then to the event id.
    CustomerQueueRow cqr = (CustomerQueueRow) event_queue_list.elementAt(index);
    long event_queue_id = cqr.getEventQueueID();
    EventQueueTable eqt = EventQueueTable.getInstance();
    EventQueueRow eqr = (EventQueueRow) eqt.getRow(event_queue_id);
    // A missing event queue row gives 0 instead of throwing, so callers must treat 0 as not found.
    if (eqr != null)
      return eqr.getEventID();
    else
      return 0;
  }

  /**
   * Get the event name
   * @param index the index into the array
   * @return the event name
   */
  public String getName(int index)
  {
    long l = getEventId(index);
    EventTable et = EventTable.getInstance();
    // When getEventId returned 0, or the event row is absent, a null row here makes getName throw
    // NullPointerException.
    EventRow er = (EventRow) et.getRow(l);
    return er.getName();
  }

  private VArray event_queue_list;
}
