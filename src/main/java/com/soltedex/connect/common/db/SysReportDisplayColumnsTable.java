/*
 * Gives singleton access to the report display-columns table, with lookups in both directions: all
 * display rows for a report, or all display rows that use a column definition. Each lookup binds
 * the other row's id as a parameter and returns the rows from the inherited getRows.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

/**
 * This is the data table class for the SysReportDisplayColumns table.
 *
 */
public final class SysReportDisplayColumnsTable extends NormalDataTable {
    // ======================================================================
    // =============== BEGIN THE SINGLETON INSTANCE =========================
    // ======================================================================
    public static SysReportDisplayColumnsTable getInstance() {
        // The instance is created once, at class load, by the static field below.
        return table;
    }
    private SysReportDisplayColumnsTable() {
        super("SYSREPORT_DISPLAY_COLUMNS");
    }
    private static SysReportDisplayColumnsTable table = new SysReportDisplayColumnsTable();
    // ======================================================================
    // =============== END THE SINGLETON INSTANCE ===========================
    // ======================================================================
    // ======================================================================
    // =============== BEGIN CUSTOM DATA ACCESS METHODS =====================
    // ======================================================================
    public VArray getRowsBySysReport(SysReportRow sysreportRow) {
        // The report's own id is matched against the sysreport_id column, giving every column that
        // the report displays.
        DataSelect ds = new DataSelect("SYSREPORT_ID = ?");
        ds.addParam(sysreportRow.getID());
        return getRows(ds);
    }
    /**
     * This is the reverse lookup. It finds every display row, across all reports, that uses this
     * column definition.
     */
    public DataRowArray getRowsBySysReportColumn(SysReportColumnRow sysreportColumn) {
        DataSelect ds = new DataSelect
                       ("SYSREPORT_COLUMN_ID = ?");
        ds.addParam(sysreportColumn.getID());
        return getRows(ds);
    }
    // ======================================================================
    // =============== END CUSTOM DATA ACCESS METHODS =======================
    // ======================================================================
}
