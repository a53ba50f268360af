/*
 * Typed access to one reply-handler record, mapping each property to a named column through
 * inherited getters and setters such as getInt, getLong, getIndicator and getString. The numeric
 * constants are the codes these columns hold and that ReplyHandlerTable matches on, grouped as
 * handler ids, scope codes, reply type codes, handle orders, handled results and apply-to targets.
 * setRowDefaults sets only source and event id.
 */
package com.soltedex.connect.common.db;

public final class ReplyHandlerRow extends CompanyDataRow {

  /**
   * NONE has the same value, 1, as CONTEXT_NOT_FOUND_HANDLER_ID, so a comparison against one also
   * matches the other.
   */
  public static final long NONE = 1;

  /**
   * Handler ids run from 1 to 15 with 13 unused. ReplyHandlerTable's editable and bounce queries
   * leave out REPLY_HANDLER_ID 8, the value of CUST_EMAIL_PROPERTIES_HANDLER_ID.
   */
  public static final long CONTEXT_NOT_FOUND_HANDLER_ID = 1;

  public static final long UNEXPECTED_REPLY_HANDLER_ID = 2;

  public static final long AUTO_REPLY_HANDLER_ID = 3;

  public static final long PERSISTENT_BOUNCE_HANDLER_ID = 4;

  public static final long TEMPORARY_BOUNCE_HANDLER_ID = 5;

  public static final long UNSUBSCRIBE_HANDLER_ID = 6;

  public static final long ACTIVE_DBL_PERMISSION_HANDLER_ID = 7;

  public static final long CUST_EMAIL_PROPERTIES_HANDLER_ID = 8;

  public static final long CHANGE_TO_TEXT_HANDLER_ID = 9;

  public static final long SMS_PERSISTENT_BOUNCE_HANDLER_ID = 10;

  public static final long SMS_CONTEXT_NOT_FOUND_HANDLER_ID = 11;

  public static final long SMS_UNSUBSCRIBE_HANDLER_ID = 12;

  public static final long CHALLENGE_HANDLER_ID = 14;

  public static final long SPAMFBL_HANDLER_ID = 15;

  /**
   * Holds 6, the same value as UNSUBSCRIBE_HANDLER_ID, so both names pick the same handler.
   */
  public static final long UNSUBSCRIBE_DEVICE_HANDLER_ID = 6;

  /**
   * Scope codes for scope_code. ReplyHandlerTable.getBodyHandlers uses 3 (MESSAGE),
   * getEditableRows uses 2 to 4, and getETBounceHandlerRows uses all four.
   */
  public static final int INITIAL = 1;

  public static final int GLOBAL = 2;

  public static final int MESSAGE = 3;

  public static final int COMPANY = 4;

  /**
   * Reply type codes run from 1 to 15 without a gap, so from CHANGETOTEXT (10) on they no longer
   * equal the matching handler id (CHANGE_TO_TEXT_HANDLER_ID is 9).
   */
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

  public static final int SMS_PERSISTBOUNCE = 11;

  public static final int SMS_UNSUBSCRIBE = 12;

  public static final int SMS_NOCONTEXT = 13;

  public static final int CHALLENGE = 14;

  public static final int SPAMFBL = 15;

  /**
   * Values for handle_order, the column ReplyHandlerTable.getRowsByScope sorts by; persistent
   * bounce (1) sorts well before unexpected reply (100000). SPAMFBL_REPLY_HANDLER_ORDER shares the
   * value 3 with SMS_PERSISTENT_BOUNCE_HANDLER_ORDER, so the sort alone does not decide which of
   * those two comes first.
   */
  public static final long PERSISTENT_BOUNCE_HANDLER_ORDER = 1;

  public static final long TEMPORARY_BOUNCE_HANDLER_ORDER = 2;

  public static final long SMS_PERSISTENT_BOUNCE_HANDLER_ORDER = 3;

  public static final long CONTEXT_NOT_FOUND_HANDLER_ORDER = 4;

  public static final long SMS_UNSUBSCRIBE_HANDLER_ORDER = 5;

  public static final long SMS_CONTEXT_NOT_FOUND_HANDLER_ORDER = 6;

  public static final long CUST_EMAIL_PROPERTIES_HANDLER_ORDER = 20;

  public static final long CHANGE_TO_TEXT_HANDLER_ORDER = 30;

  public static final long UNSUBSCRIBE_HANDLER_ORDER = 40;

  public static final long AUTO_REPLY_HANDLER_ORDER = 200;

  public static final long CHALLENGE_REPLY_HANDLER_ORDER = 250;

  public static final long SPAMFBL_REPLY_HANDLER_ORDER = 3;

  public static final long ACTIVE_DBL_PERMISSION_HANDLER_ORDER = 300;

  public static final long UNEXPECTED_REPLY_HANDLER_ORDER = 100000;

  /**
   * Result codes; no code with the value 1 is defined here.
   */
  public static final int HANDLED_CONTINUE = 2;

  public static final int HANDLED = 3;

  /**
   * In ReplyHandlerTable, a query for any apply-to value other than 1 also returns rows stored
   * with 1, while a query for 1 returns only rows stored with 1.
   */
  public static final int APPLY_TO_ALL = 1;

  public static final int APPLY_TO_EMAIL = 2;

  public static final int APPLY_TO_SMS = 3;

  /**
   * Gives source_code and event_id the value 0; every other column keeps whatever the base row
   * gives it.
   */
  protected void setRowDefaults() {
    setSource(0);

    setEventID(0);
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

  public void setHandleOrder(long order) {
    setLong("handle_order", order);
  }

  /**
   * Indicator columns are read and written as booleans through getIndicator and setIndicator.
   */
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
   * Holds one of the APPLY_TO_ codes, which the ReplyHandlerTable queries compare against the
   * literal 1.
   */
  public int getApplyTo() {
    return getInt("apply_to");
  }

  public void setApplyTo(int apply_to) {
    setInt("apply_to", apply_to);
  }
}
