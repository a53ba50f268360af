/*
 * Gives access to the table that holds system parameter update state. getTheRow returns the first
 * row that an unfiltered select finds, inserting a default row if there is none. setUpdateDone
 * marks one version as updated with a direct SQL update that commits on its own transaction and
 * retries if the commit fails.
 */
package com.soltedex.connect.common.db;

import com.soltedex.connect.common.lib.Debug;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class SysparamUpdateTable extends DataTable {
    // ======================================================================
    // =============== BEGIN THE SINGLETON INSTANCE =========================
    // ======================================================================
    public static SysparamUpdateTable getInstance() {
        return table;
    }

    private SysparamUpdateTable() {
        super("SYSPARAM_UPDATE");
    }

    private static SysparamUpdateTable table = new SysparamUpdateTable();

    // ======================================================================
    // =============== END THE SINGLETON INSTANCE ===========================
    // ======================================================================
    // ======================================================================
    // =============== BEGIN CUSTOM DATA ACCESS METHODS =====================
    // ======================================================================
    synchronized public static SysparamUpdateRow getTheRow() {
        // An empty DataSelect has no filter, so the first row returned stands for the whole table.
        // The method is synchronized so two threads in this process cannot both see an empty table
        // and each insert a row.
        SysparamUpdateRow row = (SysparamUpdateRow)table.getRow(new DataSelect());
        if (row == null) {
            row = (SysparamUpdateRow)table.createRow();
            row.update();
        }
        return row;
    }
    /**
     * Sets sysparam_update.update_ind to Y for the given sysparam version.
     * @param ver the sysparam version to mark as updated
     * @return true if it is updated
     */
    public static boolean setUpdateDone(long ver) {
        // The loop repeats only on the commit-failure path. Every other path returns, either true
        // or false.
        for (;;) {
            // A new transaction manager is taken on each pass, because the finally block closes
            // the previous one before the loop continues.
            TransactionManager tm = Database.getDB().getTransactionManager();
            PreparedStatement pstmt = null;
            try {
                Debug.QA.println("setUpdateDone start to update "+ver+" to Y");
                String query =
                    "update SYSPARAM_UPDATE " +
                    "   set UPDATE_IND = 'Y'" +
                    " where SYSPARAM_VERSION = ? ";
                pstmt = tm.prepareStatement(query);
                pstmt.setLong(1, ver);
                int rc = pstmt.executeUpdate();
                // Zero rows affected means no row has that version. In that case the method
                // returns false without committing, and the finally block still runs.
                if (rc <= 0) {
                    return false;
                }
                // retry with a fresh transaction if the commit failed
                if (! tm.commit()) {
                    // The finally block runs before the next pass, so the retry starts with a
                    // fresh transaction and statement. As long as commits keep failing, the loop
                    // keeps retrying.
                    continue;
                }
                return true;
            }
            catch (SQLException ex) {
                // The exception goes to the transaction manager first, and then the statement is
                // released. The method reports false and does not retry.
                tm.handleException(ex);
                tm.releaseStatement(pstmt);
                return false;
            }
            finally {
                // This runs on every exit from the try block, including the continue above.
                tm.yieldStatement(pstmt);
                tm.close();
            }
        }
    }
}
