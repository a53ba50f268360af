/*
 * Gets sequence values by calling stored procedures and stored functions, naming each sequence
 * "seq_" followed by the column name. Each fetch runs in its own TransactionManager, which is
 * committed and closed before the value is returned.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;

import java.sql.CallableStatement;
import java.sql.SQLException;

public class MySQLSequence implements Sequence
{

    public MySQLSequence()
    {
    }


    /**
     * Returns SQL that fetches the next value of the column's sequence.
     */
    @Override
    public String getNextIdSql(String id_column)
    {
        // Returns a call to embed in a statement; for example, "NODE_ID" yields
        // "db_get_next_sequence_value_fct('seq_NODE_ID')".
        return "db_get_next_sequence_value_fct('" + "seq_" + id_column + "')";
    }

    @Override
    public long getNextId(String id_column)
    {
        Database db_conn = Database.getDB();
        String query = "{call db_get_next_sequence_value(?,?)}";

        // The loop ends only by returning a value or by an exception. Each pass takes a fresh
        // TransactionManager, and the finally block commits and closes it on every path.
        while (true) {
            TransactionManager tm = db_conn.getTransactionManager();
            CallableStatement cstmt = null;

            try {
                cstmt = tm.prepareCall(query);
                cstmt.setString(1, "seq_" + id_column);
                // The OUT value is registered as INTEGER but read with getLong.
                cstmt.registerOutParameter(2, java.sql.Types.INTEGER);

                // In JDBC, execute returns false when the first result is not a ResultSet, which
                // is when the OUT parameter is read.
                if (!cstmt.execute()) {
                    return cstmt.getLong(2);
                }
                new CRMError(ErrorTypes.DB_UNEXPECTED_ERROR, "sequence generator failed for "+id_column).escalate();
            } catch (SQLException ex) {
                tm.handleException(ex).escalate();
            } finally {
                // The commit comes first, so the sequence change is committed before the statement
                // is yielded and the manager closed.
                tm.commit();
                tm.yieldStatement(cstmt, query);
                tm.close();
            }
        }
    }

    /**
     * Same pattern as getNextId, but it calls the current-value procedure.
     */
    @Override
    public long getCurrentId(String id_column)
    {
        Database db_conn = Database.getDB();
        String query = "{call db_get_curr_sequence_value(?,?)}";
        while (true) {
            TransactionManager tm = db_conn.getTransactionManager();
            CallableStatement cstmt = null;
            try {
                cstmt = tm.prepareCall(query);
                cstmt.setString(1,"seq_" + id_column);
                cstmt.registerOutParameter(2, java.sql.Types.INTEGER);
                if (!cstmt.execute()) {
                    return cstmt.getLong(2);
                }
                new CRMError(ErrorTypes.DB_UNEXPECTED_ERROR, "sequence generator failed for "+id_column).escalate();
            } catch (SQLException ex) {
                tm.handleException(ex).escalate();
            } finally{
                tm.commit();
                tm.yieldStatement(cstmt, query);
                tm.close();
            }
        }
    }
}
