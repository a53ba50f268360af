package com.soltedex.connect.common.db;

/**
 * This is the data table class for the SysReport table.
 *
 */
public final class SysReportTable extends MasterDataTable {
    // ======================================================================
    // =============== BEGIN THE SINGLETON INSTANCE =========================
    // ======================================================================
    public static SysReportTable getInstance() {
        return table;
    }
    private SysReportTable() {
        // SYSREPORT_MASTER is the table behind this singleton, created eagerly.
        super("SYSREPORT_MASTER");
    }
    private static SysReportTable table = new SysReportTable();

    // ======================================================================
    // =============== END THE SINGLETON INSTANCE ===========================
    // ======================================================================
}
