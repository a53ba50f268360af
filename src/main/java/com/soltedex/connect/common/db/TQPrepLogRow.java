/*
 * Stores a prep's status, the last customer handled, the trial seed and the count of rows inserted
 * for one instance and event queue pair.
 */
package com.soltedex.connect.common.db;

import java.util.Date;

/**
 * TQPrepLogRow records the progress of a TQ Prep for an instance queue
 * and event queue.
 */
public final class TQPrepLogRow extends DataRow
{
  // status codes
  public static final int PREPPING = 1;
  /**
   * status_code holds PREPPING (1) or COMPLETED (2); getStatusName returns the decoded name.
   */
  public static final int COMPLETED = 2;

  protected void setRowDefaults()
  {
    setLastCustomerID(0);  // no customer processed yet
  }

  public long getInstanceID()
  {
    return getLong("instance_id");
  }

  public void setInstanceID(long id)
  {
    setLong("instance_id", id);
  }

  public long getEventQueueID()
  {
    return getLong("event_queue_id");
  }

  public void setEventQueueID(long id)
  {
    setLong("event_queue_id", id);
  }

  /**
   * Reads 0 until a customer ID is set, because of the row default.
   */
  public long getLastCustomerID()
  {
    return getLong("last_customer_id");
  }

  public void setLastCustomerID(long id)
  {
    setLong("last_customer_id", id);
  }

  public long getTrialSeed()
  {
    return getLong("trial_seed");
  }

  public void setTrialSeed(long id)
  {
    setLong("trial_seed", id);
  }

  public long getRowsInserted()
  {
    return getLong("rows_inserted");
  }

  public void setRowsInserted(long id)
  {
    setLong("rows_inserted", id);
  }

  public int getStatus()
  {
    return getInt("status_code");
  }

  public void setStatus(int status)
  {
    setInt("status_code", status);
  }

  public String getStatusName()
  {
    return decode("status_code");
  }

  public Date getUpdateDate()
  {
    // Only a getter exists; nothing in this class sets update_datetime.
    return getDate("update_datetime");
  }

}
