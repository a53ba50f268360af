/*
 * Holds a system parameter version number and a flag that says whether that version's update is
 * done. A newly created row starts at version 0 with the flag set.
 */
package com.soltedex.connect.common.db;

/**
 * This is the table row class for the Sysparam_update table.
 *
 */
public final class SysparamUpdateRow extends DataRow {
    // ======================================================================
    // =============== BEGIN DATA ROW METHODS ===============================
    // ======================================================================
    @Override
    protected void setRowDefaults() {
        // These defaults apply to a freshly created row, such as the one
        // SysparamUpdateTable.getTheRow inserts when the table is empty.
        setSysParamVersion(0);
        setUpdated(true);
   }
    // ======================================================================
    // =============== BEGIN CUSTOM FIELD ACCESSORS =========================
    // ======================================================================
    public long getSysParamVersion() {
        return getLong("sysparam_version");
    }
    public void setSysParamVersion(long ver) {
        setLong("sysparam_version", ver);
    }
    public boolean isUpdated() {
        return getIndicator("update_ind");
    }
    public void setUpdated(boolean upd) {
        setIndicator("update_ind", upd);
    }
}
