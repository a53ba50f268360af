/*
 * Typed accessor over one INSTANCE_LOG record, which stores an instance id, a log type code, an
 * attempt number, a customer count, start and end times, an SQL statement and an
 * extra-customer-info indicator. InstanceLogTable creates and reads these rows and sums their
 * counts and durations.
 */
package com.soltedex.connect.common.db;

import java.util.Date;

public final class InstanceLogRow extends DataRow {

    /**
     * Values stored in log_type_code, which InstanceLogTable uses to separate prep, execution and
     * sync log rows.
     */
    public static final int TQPREP = 1;
    public static final int TQEXECUTION = 2;
    public static final int INSTANCE_SYNC = 3;

    public InstanceLogRow() {}

    /**
     * A new row begins at attempt 1 with zero customers until the caller sets real values.
     */
    @Override
    protected void setRowDefaults() {
        setAttemptNumber(1);
        setCustomerCount(0);
    }


    public long getInstanceID() {
        return getLong("instance_id");
    }

    public void setInstanceID(long id) {
        setLong("instance_id", id);
    }

    public long getLogType() {
        return getLong("log_type_code");
    }

    public void setLogType(long val) {
        setLong("log_type_code", val);
    }

    public long getAttemptNumber() {
        return getLong("attempt_number");
    }

    public void setAttemptNumber(long val) {
        setLong("attempt_number", val);
    }

    public long getCustomerCount() {
        return getLong("customer_count");
    }

    public void setCustomerCount(long count) {
        setLong("customer_count", count);
    }

    public Date getStartDate() {
        return getDate("start_datetime");
    }

    public void setStartDate(Date date) {
        setDate("start_datetime", date);
    }

    public Date getEndDate() {
        return getDate("end_datetime");
    }

    public void setEndDate(Date date) {
        setDate("end_datetime", date);
    }

    /**
     * Reads the same start_datetime column as getStartDate, so on a prep-type row the two return
     * the same value.
     */
    public Date getPrepStartDate() {
        return getDate("start_datetime");
    }

    public Date getPrepEndDate() {
        // Reads the same end_datetime column as getEndDate.
        return getDate("end_datetime");
    }

    public String getSQLStatement() {
        return getString("sql_statement");
    }

    public void setSQLStatement(String sql) {
        setString("sql_statement", sql, true);
    }

    public boolean isExtraCustInfo() {
        return getIndicator("extra_cust_info_ind");
    }

    public void setExtraCustInfo(boolean flag) {
        setIndicator("extra_cust_info_ind", flag);
    }

}
