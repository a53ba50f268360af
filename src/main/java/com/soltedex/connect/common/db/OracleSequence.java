/*
 * Supplies ids from Oracle sequences named seq_ followed by the id column, either as SQL text to
 * embed in a statement or by querying the next or last-recorded value. Both queries run in an
 * endless loop: each pass takes a fresh transaction manager, returns on the first row read, and
 * otherwise escalates an error; if escalation returns instead of throwing, the loop tries again.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
  * Implementation of the sequence generator for Oracle.
  * 
  */
public final class
OracleSequence
    implements Sequence
{
    public String
    getNextIdSql(String id_column)
    {
        // For id_column "user_id" this yields "seq_user_id.nextval", letting an insert draw the id
        // inside the same statement.
        return "seq_" + id_column + ".nextval";
    }
    
    public long
    getNextId(String id_column)
    {
        Database db = Database.getDB();
        String query = ("select seq_" + id_column + ".nextval from dual");

        for (;;) {
        TransactionManager tm = db.getTransactionManager();
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
        pstmt = tm.prepareStatement(query);
            rs = pstmt.executeQuery();
            if (rs.next()) {
                // The finally block still runs on this return, closing the result set, yielding
                // the statement and closing the transaction manager.
                return rs.getLong(1);
            }

            new CRMError(ErrorTypes.DB_UNEXPECTED_ERROR, 
                    "sequence generator failed for " + id_column).escalate();
        }
        catch (SQLException ex) {
            tm.handleException(ex).escalate();
        }
        finally {
            Database.close(rs);
            tm.yieldStatement(pstmt, query);
            tm.close();
        }
        } /* forever */
    }
 

    // Note that this is NOT transaction safe!
    public long
    getCurrentId(String id_column)
    {
        Database db = Database.getDB();
        // The data dictionary holds sequence names in upper case, hence the uppercased SEQ_ name;
        // last_number is read from user_sequences rather than from this session's sequence state.
        String query = ("select last_number FROM user_sequences where sequence_name = 'SEQ_" + id_column.toUpperCase() + "'");

        for (;;) {
        TransactionManager tm = db.getTransactionManager();
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try {
        pstmt = tm.prepareStatement(query);
            rs = pstmt.executeQuery();
            if (rs.next()) {
                return rs.getLong(1);
            }

            new CRMError(ErrorTypes.DB_UNEXPECTED_ERROR, 
                    "sequence generator failed for " + id_column).escalate();
        }
        catch (SQLException ex) {
            tm.handleException(ex).escalate();
        }
        finally {
            Database.close(rs);
            tm.yieldStatement(pstmt, query);
            tm.close();
        }
        } /* forever */
    }
}
