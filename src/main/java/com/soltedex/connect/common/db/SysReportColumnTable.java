/*
 * Gives singleton access to the report column master table and resolves the column definition that
 * a display-column row points to. Lookups bind the id as a parameter on a DataSelect and hand it
 * to the inherited getRow.
 */
package com.soltedex.connect.common.db;

/**
 * This is the data table class for the SysReportColumn table.
 *
 */
public final class SysReportColumnTable extends MasterDataTable {
    // ======================================================================
    // =============== BEGIN THE SINGLETON INSTANCE =========================
    // ======================================================================
    public static SysReportColumnTable getInstance() {
        // The single instance is built when the class loads, through the static field below. The
        // private constructor blocks any other instance.
        return table;
    }
    private SysReportColumnTable() {
        super("SYSREPORT_COLUMN_MASTER");
    }
    private static SysReportColumnTable table = new SysReportColumnTable();
    // ======================================================================
    // =============== END THE SINGLETON INSTANCE ===========================
    // ======================================================================
    // ======================================================================
    // =============== BEGIN CUSTOM DATA ACCESS METHODS =====================
    // ======================================================================
    public SysReportColumnRow getRowByDisplayColumn(SysReportDisplayColumnsRow displayColumnRow) {
        // This matches on the id stored in the display row, which is set through
        // SysReportDisplayColumnsRow.setSysReportColumnID. The cast below assumes this table
        // yields SysReportColumnRow objects.
        DataSelect ds = new DataSelect("SYSREPORT_COLUMN_ID = ?");
        ds.addParam(displayColumnRow.getSysReportColumnID());
        return (SysReportColumnRow)getRow(ds);
    }
    // ======================================================================
    // =============== END CUSTOM DATA ACCESS METHODS =======================
    // ======================================================================
}
