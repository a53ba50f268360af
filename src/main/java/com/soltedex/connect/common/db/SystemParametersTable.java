/*
 * Gives singleton access to the system parameters table and turns all of its rows into a map from
 * parameter name to trimmed value. getHashtable loads every row on each call, so it reflects the
 * table at that moment.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.StringHashtable;
import com.solritra.common.lib.VArray;

/**
 * This is the data table class for the SystemParameters table.
 *
 */
public class SystemParametersTable extends MasterDataTable {
    // ======================================================================
    // =============== BEGIN THE SINGLETON INSTANCE =========================
    // ======================================================================
    public static SystemParametersTable getInstance() {
        return table;
    }
    private SystemParametersTable() {
        super("SYSTEM_PARAMETERS");
    }
    private static SystemParametersTable table = new SystemParametersTable();
    // ======================================================================
    // =============== END THE SINGLETON INSTANCE ===========================
    // ======================================================================

    // ======================================================================
    // =============== BEGIN CUSTOM DATA ACCESS METHODS =====================
    // ======================================================================
    public StringHashtable getHashtable() {
        // This reads every row with no filter, so the cost of the call grows with the size of the
        // table.
        VArray rows = getRows();
        // This local variable shadows the static singleton field of the same name. Inside this
        // method, table refers to the new map.
        StringHashtable table = new StringHashtable();
        for (int i = 0; i < rows.size(); ++i) {
            SystemParametersRow row = (SystemParametersRow)rows.elementAt(i);
            String name = row.getName();
            // getValue already turns null into "" and trims, so a parameter with no value appears
            // in the map as an empty string. Only rows with a null name are skipped.
            String value = row.getValue();
            if (name != null && value != null) {
                table.put(name, value.trim());
            }
        }
        return table;
    }
    // ======================================================================
    // =============== END CUSTOM DATA ACCESS METHODS =======================
    // ======================================================================
}
