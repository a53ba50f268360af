/*
 * Wraps one customer queue row with typed getters and setters for the customer, instance, event
 * queue and campaign ids, the status code, the send and execution attempts, the dates, the message
 * type, the referral notes and a seedlist flag. Each accessor reads or writes one named column
 * through the inherited DataRow methods. The status codes and message types are defined as
 * constants. getStatusString turns the numeric status into text through CodeTable under the
 * CUSTOMER_QUEUE name.
 */
package com.soltedex.connect.common.db;

import java.util.Date;

/**
 * This class defines the rows of the CustomerQueue TABLE in the database.
 */

public class CustomerQueueRow extends DataRow {
    /** 
     * Message Queue Status
     */
    public static final int MSG_NOT_SENT = 0;   
    /**
     * The codes are not in numeric order: MSG_SENT is 1 and MSG_ATTEMPTED is 2, and 3 is not used
     * here. A separate range starts at 102, and SYSTEM_TERMINATED is 999.
     */
    public static final int MSG_ATTEMPTED = 2;
    public static final int MSG_SENT = 1;
    public static final int MSG_NOT_ATTEMPTED = 4;
    public static final int MSG_NOT_ATTEMPTED_REASON_QUIET_PERIOD = 5;
    public static final int MSG_PART_SENT = 6;
    public static final int MSG_IN_TRANSIT = 7;
    public static final int MSG_REJECTED_REASON_API_LIMITS = 8; 
    public static final int MSG_REJECTED_REASON_TEMP_FAILURE = 9; 
    public static final int NO_DYNAMIC_CONTENT = 102;
    public static final int BAD_MERGE_TAG_FIELD = 103;
    public static final int DELIVERY_FAILED = 104;
    public static final int NON_BOUNCE_FAILURE = 105;
    public static final int TLS_CONNECTION_FAILURE = 106;
    public static final int DECRYPT_ATTACHMENT_FAILURE = 107;
    public static final int SYSTEM_TERMINATED = 999;

    /**
     * Unlike the status codes these are not final, so they are not compile-time constants and
     * cannot be used as switch case labels.
     */
    public static int TYPE_EMAIL = 1;
    public static int TYPE_SMS = 2;

    /**
     * Queue rows have no defaults to set.
     */
    protected void setRowDefaults() {
    }

    public long getCustomerID() {
        return getLong("customer_id");
    }

    public long getInstanceID() {
        return getLong("instance_id");
    }

    public long getEventQueueID() {
        return getLong("event_queue_id");
    }

    /**
     * Reads creation_date. CustomerHistoryVRow overrides this method to read Send_Datetime
     * instead.
     */
    public Date getCreatedDate() {
        return getDate("creation_date");
    }
    
    public int getStatusCode() {
        return getInt("status_code");
    }
    
    public String getStatusString() {
        // The label is looked up by table name, column name and the current code, so a code with
        // no entry in CodeTable depends on how decode handles it.
        return CodeTable.getInstance().decode("CUSTOMER_QUEUE",
                "status_code", getStatusCode());
    }

    public long getCampaignID() {
        return getLong("campaign_id");
    }

    public void setStatus(int status) {
        setInt("status_code", status);
    }

    public void setCampaignID(long campaignId) {
        setLong("campaign_Id", campaignId);
    }

    /**
     * The send attempt and the execution attempt are kept in separate columns, and this class only
     * writes them.
     */
    public void setCurrentSendAttempt(int currentSendAttempt) {
        setInt("current_send_attempt", currentSendAttempt);
    }

    public void setEventQueueID(long eventQueueId) {
        setLong("event_queue_id", eventQueueId);
    }
    
    public void setCustomerID(long customerId) {
        setLong("customer_id", customerId);
    }
   
    public void setInstanceID(long InstanceId) {
        setLong("instance_id", InstanceId);
    }

    public String getReferralNotes() {
        return getString("referral_notes");
    }

    public void setReferralNotes(String message) {
        this.setString("referral_notes", message);
    }

    public void setExecutionAttempt(int attempt) {
        this.setInt("current_execution_attempt", attempt);
    }

    public void setCreationDate(Date creationDate) {
        setDate("creation_date", creationDate);
    }
    
    public void setMsgSentType(int type) {
        setInt("msg_sent_type", type);
    }

    public int getMsgSentType() {
        return getInt("msg_sent_type");
    }
    
    public Date getSentDateTime() {
        return getDate("sent_datetime");
    }

    public void setSentDateTime(Date sentDateTime) {
        setDate("sent_datetime", sentDateTime);
    }

    // Indicates whether the customer is part of a seedlist.

    public boolean isSeedlistCustomer() {
        // The indicator column is handled as a boolean through getIndicator and setIndicator
        // rather than as a raw column value.
        return getIndicator("seedlist_customer_ind");
    }

    public void setSeedlistCustomer(boolean flag) {
        setIndicator("seedlist_customer_ind", flag);
    }

}
