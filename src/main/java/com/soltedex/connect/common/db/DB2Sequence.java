/*
 * Reads values from database sequences named seq_ followed by a column name. getNextId selects
 * nextval and getCurrentId selects prevval. Each one takes a transaction manager from the shared
 * Database, prepares the query, and returns the first column of the first row.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class DB2Sequence implements Sequence {

    /**
     * Returns only the expression, with no select around it. For example, element_id gives nextval
     * for seq_element_id.
     */
    public String getNextIdSql(String id_column) {
        return "nextval for seq_"+id_column;
    }


    public long getNextId(String id_column) {
        Database db = Database.getDB();
        String query = "select nextval for seq_"+id_column+" from dual";

        // The loop ends only by returning a row value or by an exception. If escalate returns
        // instead of throwing, the finally block releases everything and the query runs again with
        // a new transaction manager.
        while (true) {
            TransactionManager tm = db.getTransactionManager();
            PreparedStatement pstmt = null;
            ResultSet rs = null;
            try {
                pstmt = tm.prepareStatement(query);
                rs = pstmt.executeQuery();
                if (rs.next()) {
                    return rs.getLong(1);
                } else {
                    new CRMError(ErrorTypes.DB_UNEXPECTED_ERROR,
                                 "sequence generator failed for " + id_column).escalate();
                }
            } catch (SQLException ex) {
                tm.handleException(ex).escalate();
            } finally {
                // This block runs even after the return above, so the result set, statement and
                // transaction manager are released before the caller receives the id.
                Database.close(rs);
                tm.yieldStatement(pstmt, query);
                tm.close();
            }
        }
    }


    public long getCurrentId(String id_column) {
        Database db = Database.getDB();
        // prevval reads the value most recently produced for this sequence.
        String query = "select prevval for seq_"+id_column+" from dual";

        while (true) {
            TransactionManager tm = db.getTransactionManager();
            PreparedStatement pstmt = null;
            ResultSet rs = null;
            try {
                pstmt = tm.prepareStatement(query);
                rs = pstmt.executeQuery();
                if (rs.next()) {
                    return rs.getLong(1);
                } else {
                    new CRMError(ErrorTypes.DB_UNEXPECTED_ERROR,
                                 "sequence generator failed for " + id_column).escalate();
                }
            } catch (SQLException ex) {
                tm.handleException(ex).escalate();
            } finally {
                Database.close(rs);
                tm.yieldStatement(pstmt, query);
                tm.close();
            }
        }
    }
}
