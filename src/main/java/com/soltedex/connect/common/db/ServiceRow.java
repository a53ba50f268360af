/*
 * Holds one deployment service record as a row, with typed accessors that read and write the
 * service_id, max_threads, max_connections, queue_length, priority_code and name columns through
 * the inherited get and set helpers. The public SERVICE_ID constants are fixed numbers that
 * callers compare against getServiceID or pass to ServiceTable.getServiceByID. The PRIORITY
 * constants are the values kept in priority_code.
 */
package com.soltedex.connect.common.db;

public final class ServiceRow extends DeploymentChildRow {

    /**
     * Service IDs are matched against the service_id column. The sequence has gaps: 12, 17, 29 and
     * 46 are not defined here. So do not iterate over the range, and do not assume the next free
     * number is one past the last constant.
     */
    public static final long SERVICE_ID_MONITOR = 1;
    public static final long SERVICE_ID_MONITOR_CLIENT = 2;
    public static final long SERVICE_ID_MONITOR_LEADER = 3;

    public static final long SERVICE_ID_MAIL_SENDER = 4;
    public static final long SERVICE_ID_CM_SEND_EMAIL = 5;
    public static final long SERVICE_ID_PROFILER_LOG_ENTRY = 6;

    public static final long SERVICE_ID_VC_RECEIVER = 7;
    public static final long SERVICE_ID_TRACKER = 8;
    public static final long SERVICE_ID_LOCAL_WORK = 9;
    public static final long SERVICE_ID_CONFIG_TRANSFER = 10;
    public static final long SERVICE_ID_CONFIG_TRANSFER_RESPONSE = 11;
    public static final long SERVICE_ID_RECEIVER_TESTER = 13;

    public static final long SERVICE_ID_TRACKER_TESTER = 14;
    public static final long SERVICE_ID_LINK_ALIASER = 15;
    public static final long SERVICE_ID_LINK_ALIASER_RESPONSE = 16;
    public static final long SERVICE_ID_CM_PREP_STAGING = 18;
    public static final long SERVICE_ID_CM_PREP_CUST_EVENT = 19;
    public static final long SERVICE_ID_CM_PREP_HIGH = 20;
    public static final long SERVICE_ID_CM_PREP_DEFAULT = 21;
    public static final long SERVICE_ID_CM_EXEC_STAGING = 22;
    public static final long SERVICE_ID_CM_EXEC_CUST_EVENT = 23;
    public static final long SERVICE_ID_CM_EXEC_HIGH = 24;
    public static final long SERVICE_ID_CM_EXEC_DEFAULT = 25;

    public static final long SERVICE_ID_ST_MAIL_RECEIVER = 26;
    public static final long SERVICE_ID_ST_MAIL_RECEIVER_RESPONSE = 27;
    public static final long SERVICE_ID_RECEIVE_MAIL = 28;

    public static final long SERVICE_ID_ST_ERROR = 30;
    public static final long SERVICE_ID_ST_ERROR_RESPONSE = 31;

    public static final long SERVICE_ID_ST_COMPOSER_LOGS=32;
    public static final long SERVICE_ID_ST_COMPOSER_LOGS_RESPONSE=33;
    public static final long SERVICE_ID_ST_RECEIVER_LOGS=34;
    public static final long SERVICE_ID_ST_RECEIVER_LOGS_RESPONSE=35;
    public static final long SERVICE_ID_ST_TRACKER_LOGS=36;
    public static final long SERVICE_ID_ST_TRACKER_LOGS_RESPONSE=37;
    public static final long SERVICE_ID_ST_COMPOSER_SYNC_LOGS=38;
    public static final long SERVICE_ID_ST_COMPOSER_SYNC_LOGS_RESPONSE=39;
    public static final long SERVICE_ID_ST_CONVERSION_LOGS=40;
    public static final long SERVICE_ID_ST_CONVERSION_LOGS_RESPONSE=41;
    public static final long SERVICE_ID_CONVERSION_TESTER =42;
    public static final long SERVICE_ID_ST_SYSLOG = 43;
    public static final long SERVICE_ID_ST_SYSLOG_RESPONSE = 44;

    public static final long SERVICE_ID_DBM_PURGE_CUSTQ = 45;
    public static final long SERVICE_ID_DBM_PURGE_MISCQ = 47;
    public static final long SERVICE_ID_DBM_ANALYZEQ = 48;

    public static final long SERVICE_ID_MAIL_SENDER_CLEANUP = 49;
    public static final long SERVICE_ID_CM_SEND_EMAIL_CLEANUP = 50;
    public static final long SERVICE_ID_CM_EXEC_CLEANUP = 51;

    public static final long SERVICE_ID_CM_SEND_EMAIL_FASTPATH = 52;
    public static final long SERVICE_ID_MAIL_SENDER_FASTPATH = 53;

    public static final long SERVICE_ID_ST_MESSAGE_ARCHIVER_LOGS = 54;
    public static final long SERVICE_ID_ST_MESSAGE_ARCHIVER_LOGS_RESPONSE = 55;

    public static final long SERVICE_ID_EVENT_LOADER = 56;

    public static final long SERVICE_ID_ST_MESSAGE_ARCHIVER_LOG_ENTRY = 57;

    public static final long SERVICE_ID_SMPP_SENDER = 58;
    public static final long SERVICE_ID_SMPP_SENDER_CLEANUP = 59;
    public static final long SERVICE_ID_SMPP_SENDER_FASTPATH = 60;
    public static final long SERVICE_ID_SMPP_PROP_TRANSFER = 61;
    public static final long SERVICE_ID_SMPP_PROP_TRANSFER_RESPONSE = 62;
    public static final long SERVICE_ID_RECEIVE_SMS = 63;

    public static final long SERVICE_ID_ST_SMPP_RECEIVER_RESPONSE = 64;
    public static final long SERVICE_ID_ST_SMPP_RECEIVER_LOGS_RESPONSE = 65;
    public static final long SERVICE_ID_ST_SMPP_RECEIVER = 66;
    public static final long SERVICE_ID_ST_SMPP_RECEIVER_LOGS = 67;
    public static final long SERVICE_ID_ST_SMPP_COMPOSER_LOGS = 68;
    public static final long SERVICE_ID_ST_SMPP_COMPOSER_LOGS_RESPONSE = 69;

    public static final long SERVICE_ID_DOMAIN_CONFIGURATOR = 70;
    public static final long SERVICE_ID_DOMAIN_CONFIGURATOR_RESPONSE = 71;
    public static final long SERVICE_ID_SENDER_PLUGIN_CFG = 72;
    public static final long SERVICE_ID_SENDER_PLUGIN_CFG_RESPONSE = 73;
    
    public static final long SERVICE_ID_FAX_REPLY_RESPONSE = 74;
    public static final long SERVICE_ID_FAX_REPLY = 75;
    // Priority levels stored in priority_code
    public static final int PRIORITY_LOW = 1;
    public static final int PRIORITY_NORMAL = 2;
    public static final int PRIORITY_HIGH = 3;

    /**
     * Left empty, so a new row gets no column values from here, and every field stays unset until
     * its setter runs.
     */
    @Override
    protected void setRowDefaults() {
    }

    /**
     * Reads service_id, the value to compare with the SERVICE_ID constants above.
     */
    public long getServiceID() {
        return getLong("service_id");
    }

    public void setServiceID(long id) {
        setLong("service_id", id);
    }

    /**
     * The thread, connection and queue limits are plain integers stored as given. The setters do
     * no range checks, so zero or negative counts are written unchanged.
     */
    public int getMaxThreads() {
        return getInt("max_threads");
    }

    public void setMaxThreads(int count) {
        setInt("max_threads", count);
    }

    public int getMaxConnections() {
        return getInt("max_connections");
    }

    public void setMaxConnections(int count) {
        setInt("max_connections", count);
    }

    public int getQueueLength() {
        return getInt("queue_length");
    }

    public void setQueueLength(int size) {
        setInt("queue_length", size);
    }

    /**
     * Returns the raw priority_code. The expected values are PRIORITY_LOW 1, PRIORITY_NORMAL 2 and
     * PRIORITY_HIGH 3, but setPriority accepts any int.
     */
    public int getPriority() {
        return getInt("priority_code");
    }

    public void setPriority(int priority) {
        setInt("priority_code", priority);
    }

    /**
     * Turns priority_code into display text through the inherited decode lookup rather than by
     * mapping the PRIORITY constants here. So the text for 3 comes from that lookup.
     */
    public String getPriorityName() {
        return decode("priority_code");
    }

    /**
     * ServiceTable.getServiceByID matches on deployment ID and service ID only, so this name plays
     * no part in that lookup.
     */
    public String getName() {
        return getString("name");
    }

    public void setName(String name) {
        setString("name", name);
    }

}
