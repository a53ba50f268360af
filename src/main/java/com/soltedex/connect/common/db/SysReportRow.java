/*
 * Represents one report definition: name, description, a default interval in minutes, a default
 * date-range code and a lock flag. Each accessor maps directly to one column through the inherited
 * typed helpers. SysReportDisplayColumnsTable uses this row's id to find the columns the report
 * displays.
 */
package com.soltedex.connect.common.db;

/**
 * This is the table row class for the SysReport table.
 *
 */
public final class SysReportRow extends MasterDataRow {
    /**
     * These are the values meant for default_date_range_code. setDefaultDateRange accepts any int
     * and does not check it against them.
     */
    public static final int RANGE_DAY = 1;
    public static final int RANGE_YESTERDAY = 2;
    public static final int RANGE_LAST_SEVEN_DAYS = 3;
    // ======================================================================
    // =============== BEGIN DATA ROW METHODS ===============================
    // ======================================================================
    @Override
    protected void setRowDefaults() {
        // for now, do nothing
    }
    // ======================================================================
    // =============== BEGIN CUSTOM BUSINESS METHODS ========================
    // ======================================================================
    @Override
    public String getName() {
        return getString("name");
    }
    @Override
    public void setName(String name) {
        setString("name", name);
    }
    @Override
    public String getDescription() {
        return getString("description");
    }
    @Override
    public void setDescription(String description) {
        setString("description", description);
    }
    /**
     * The interval is a whole number of minutes, and this class applies no range check to it.
     */
    public int getDefaultIntervalMinutes() {
        return getInt("default_interval_minutes");
    }
    public void setDefaultIntervalMinutes(int minutes) {
        setInt("default_interval_minutes", minutes);
    }
    public int getDefaultDateRange() {
        return getInt("default_date_range_code");
    }
    public void setDefaultDateRange(int rangeCode) {
        setInt("default_date_range_code", rangeCode);
    }
    /**
     * This overrides the parent's lock check so that it reads this table's lock_ind column.
     * setLocked is the matching writer.
     */
    @Override
    public boolean isLocked() {
        return getIndicator("lock_ind");
    }
    public void setLocked(boolean flag) {
        setIndicator("lock_ind", flag);
    }
}
