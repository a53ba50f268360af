package com.soltedex.connect.common.db;

import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.tq.TQCounter;

import java.util.Date;

/**
 * One cached customer count for a conversation, campaign, segment and filter combination; an id of
 * 0 means that level is not narrowed.
 */
public final class AudienceRow extends MasterDataRow {

  /** Number of Customers for the audience has been calculated. */
  public static final int CALCULATED = 0;
  /** The count is being calculated. */
  public static final int CALCULATING = 1;
  /** Number of Customers for the audience has not been calculated. */
  public static final int UNCALCULATED = 2;
  /** For audience on a conversation, this means that some campaigns have been calculated,
   * but others have not.
   */
  public static final int VARIES = 3;
  /** Error executing the queries for the count. */
  public static final int ERROR = 9;

  /**
   * Set the row default if it has one.
   */
  protected void setRowDefaults() {
  }
  
  /** Count value. */
  public long getCount() {
    // Holds the last completed count; it is only meaningful when the status is CALCULATED.
    return getLong("customer_count");
  }
  /** Count value. */
  public void setCount(long count) {
    setLong("customer_count", count);
  }

  /** Date that the count was completed.
   * @return The date that the count was completed. Null if never completed.
   */
  public Date getCountDate() {
    return getDate("customer_count_date");
  }
  /** Date that the count was completed.
   * @param date Date that the count was completed.
   */
  public void setCountDate(Date date) {
    setDate("customer_count_date", date);
  }

  /** Date that the count was started.
   * @return The date that the count was started. Null if never started.
   */
  public Date getCountStartDate() {
    return getDate("count_start_date");
  }

  /** Date that the count was started.
   * @param date The date that the count was started.
   */
  public void setCountStartDate(Date date) {
    setDate("count_start_date", date);
  }

  /** Conversation ID. */
  public long getConversationID() {
    return getLong("conversation_id");
  }

  /** Conversation ID. */
  public void setConversationID(long id) {
     setLong("conversation_id", id);
  }

 /** Campaign ID. */
  public long getCampaignID() {
    return getLong("campaign_id");
  }

  /** Campaign ID. */
  public void setCampaignID(long id) {
     setLong("campaign_id", id);
  }
  
  /** Segment ID. */
  public long getSegmentID() {
    return getLong("segment_id");
  }

  /** Segment ID. */
  public void setSegmentID(long id) {
     setLong("segment_id", id);
  }

  /** Filter ID. */
  public long getFilterID() {
    return getLong("filter_id");
  }
  
  /** Filter ID. */
  public void setFilterID(long id) {
     setLong("filter_id", id);
  }

  /** Update the count. */
  public void calculate() {
    // The user is captured here on the calling thread and handed to the counter, because the
    // worker thread runs apart from the caller.
    UserRow user = CRMRuntime.getInstance().getUser();
    TQCounter counter = new TQCounter(this, user);
    new Thread(counter).start();
  }

}
