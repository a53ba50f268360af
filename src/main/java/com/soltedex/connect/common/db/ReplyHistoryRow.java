/*
 * Typed access to one reply-history record, with the same column accessors as ReplyHandlerRow plus
 * reply_handler_id and read-only customer, instance and event queue ids. Its constants are a
 * subset of ReplyHandlerRow's, without the SMS, challenge, spam and apply-to codes, and they do
 * not all agree: here CONTEXT_NOT_FOUND_HANDLER_ORDER is 3, while ReplyHandlerRow uses 4.
 * ReplyHistoryTable filters on the three id columns to find or test for records.
 */
package com.soltedex.connect.common.db;

public final class ReplyHistoryRow extends CompanyDataRow
{
  /**
   * Handler ids stop at 9 (CHANGE_TO_TEXT_HANDLER_ID); NONE and CONTEXT_NOT_FOUND_HANDLER_ID both
   * hold 1.
   */
  public static final long NONE = 1L;
  public static final long CONTEXT_NOT_FOUND_HANDLER_ID = 1L;
  public static final long UNEXPECTED_REPLY_HANDLER_ID = 2L;
  public static final long AUTO_REPLY_HANDLER_ID = 3L;
  public static final long PERSISTENT_BOUNCE_HANDLER_ID = 4L;
  public static final long TEMPORARY_BOUNCE_HANDLER_ID = 5L;
  public static final long UNSUBSCRIBE_HANDLER_ID = 6L;
  public static final long ACTIVE_DBL_PERMISSION_HANDLER_ID = 7L;
  public static final long CUST_EMAIL_PROPERTIES_HANDLER_ID = 8L;
  public static final long CHANGE_TO_TEXT_HANDLER_ID = 9L;
  public static final int INITIAL = 1;
  public static final int GLOBAL = 2;
  public static final int MESSAGE = 3;
  public static final int COMPANY = 4;
  public static final int NOCONTEXT = 1;
  public static final int UNEXPECTED = 2;
  public static final int AUTOREPLY = 3;
  public static final int PERSISTBOUNCE = 4;
  public static final int TEMPBOUNCE = 5;
  public static final int UNSUBSCRIBE = 6;
  public static final int SUBSCRIBE = 7;
  public static final int MSGREPLY = 8;
  public static final int INTERNAL = 9;
  public static final int CHANGETOTEXT = 10;
  /**
   * Holds 3, while ReplyHandlerRow's constant of the same name holds 4, so sorting by either set
   * gives a different position for this handler.
   */
  public static final long CONTEXT_NOT_FOUND_HANDLER_ORDER = 3L;
  public static final long UNEXPECTED_REPLY_HANDLER_ORDER = 100000L;
  public static final long AUTO_REPLY_HANDLER_ORDER = 200L;
  public static final long PERSISTENT_BOUNCE_HANDLER_ORDER = 1L;
  public static final long TEMPORARY_BOUNCE_HANDLER_ORDER = 2L;
  public static final long UNSUBSCRIBE_HANDLER_ORDER = 40L;
  public static final long ACTIVE_DBL_PERMISSION_HANDLER_ORDER = 300L;
  public static final long CUST_EMAIL_PROPERTIES_HANDLER_ORDER = 20L;
  public static final long CHANGE_TO_TEXT_HANDLER_ORDER = 30L;
  public static final int HANDLED_CONTINUE = 2;
  public static final int HANDLED = 3;

  /**
   * Sets source_code and event_id to 0, as ReplyHandlerRow does.
   */
  protected void setRowDefaults()
  {
    setSource(0);
    setEventID(0L);
  }

  public String getClassName() {
    return getString("class_name");
  }

  public void setClassName(String className) {
    setString("class_name", className, false);
  }

  public int getSource() {
    return getInt("source_code");
  }

  public void setSource(int src) {
    setInt("source_code", src);
  }

  public int getScope() {
    return getInt("scope_code");
  }

  public void setScope(int scope) {
    setInt("scope_code", scope);
  }

  public long getHandleOrder() {
    return getLong("handle_order");
  }

  public void setHandleOrder(long p_order) {
    setLong("handle_order", p_order);
  }

  public boolean isForwarded() {
    return getIndicator("forward_ind");
  }

  public void setForwarded(boolean forwardInd) {
    setIndicator("forward_ind", forwardInd);
  }

  public boolean isArchived() {
    return getIndicator("archive_ind");
  }

  public void setArchived(boolean archivedInd) {
    setIndicator("archive_ind", archivedInd);
  }

  public String getArchiveDir() {
    return getString("archive_dir");
  }

  public void setArchiveDir(String archiveDir) {
    setString("archive_dir", archiveDir, false);
  }

  public String getForwardAddresses() {
    return getString("forward_addresses");
  }

  public void setForwardAddresses(String forwardAddresses) {
    setString("forward_addresses", forwardAddresses);
  }

  public long getEventID() {
    return getLong("event_id");
  }

  public void setEventID(long eventID) {
    setLong("event_id", eventID);
  }

  public boolean isReplyTracked() {
    return getIndicator("track_reply_ind");
  }

  public void setReplyTracked(boolean trackReply) {
    setIndicator("track_reply_ind", trackReply);
  }

  public int getHandleType() {
    return getInt("handle_type_code");
  }

  public void setHandleType(int handleTypeCode) {
    setInt("handle_type_code", handleTypeCode);
  }

  /**
   * Read and written as int, although the handler id constants are long.
   * ReplyHistoryTable.getRowsByReplyHandlerId_TE takes an int as well.
   */
  public int getReplyHandlerId() {
    return getInt("reply_handler_id");
  }

  public void setReplyHandlerId(int replyHandlerId) {
    setInt("reply_handler_id", replyHandlerId);
  }
  /**
   * The value is read with getInt and widened to long, so it carries only an int's range. There is
   * no setter for this column or the next two.
   */
  public long getCustomerId() {
    return getInt("customer_id");
  }
  public long getInstanceId() {
    return getInt("instance_id");
  }
  public long getEventQueueId() {
    return getInt("event_queue_id");
  }
}
