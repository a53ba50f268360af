/*
 * Links one report to one column definition, and adds a default flag, a display code and a splice
 * code for that pairing. SysReportDisplayColumnsTable finds these rows by either id, and
 * SysReportColumnTable turns the column id back into its definition row.
 */
package com.soltedex.connect.common.db;

/**
 * This is the table row class for the SysReportDisplayColumns table.
 *
 */
public final class SysReportDisplayColumnsRow extends NormalDataRow {
    // ======================================================================
    // =============== BEGIN CUSTOM BUSINESS METHODS ========================
    // ======================================================================
    public String getName() {
        return getString("name");
    }
    public void setName(String name) {
        setString("name", name);
    }
    public boolean isDefault() {
        return getIndicator("default_ind");
    }
    public void setDefault(boolean defaultInd) {
        setIndicator("default_ind", defaultInd);
    }
    /**
     * The display and splice codes are stored as plain ints. No constants here define their
     * allowed values.
     */
    public int getDisplayType() {
        return getInt("display_code");
    }
    public void setDisplayType(int type) {
        setInt("display_code", type);
    }
    public int getSpliceType() {
        return getInt("splice_code");
    }
    public void setSpliceType(int type) {
        setInt("splice_code", type);
    }
    /**
     * This holds the id of a SysReportColumnRow. SysReportColumnTable.getRowByDisplayColumn looks
     * up the definition with it.
     */
    public long getSysReportColumnID() {
        return getLong("sysreport_column_id");
    }
    public void setSysReportColumnID(long sysreportColumnID) {
        setLong("sysreport_column_id", sysreportColumnID);
    }
    /**
     * This holds the id of a SysReportRow. SysReportDisplayColumnsTable.getRowsBySysReport filters
     * on it.
     */
    public long getSysReportID() {
        return getLong("sysreport_id");
    }
    public void setSysReportID(long sysreportID) {
        setLong("sysreport_id", sysreportID);
    }
    // ======================================================================
    // =============== BEGIN OVERRIDDEN CALLBACKS ===========================
    // ======================================================================
    @Override
    protected void setRowDefaults() {
        // for now, do nothing
    }
}
