package com.soltedex.connect.common.db;

import com.solritra.common.lib.CRMTime;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.dbm.AnalyzeSamplePercent;
import com.soltedex.connect.common.sysparam.dbm.TableAnalyzerEnabled;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * Used by Database.	Provides instances of the SQLFunction, Sequence
 *                              and DBError classes. Assumes a MySql database.
 *
 * @see         SQLFunction
 * @see         Sequence
 * @see         DBError
 */
public class MySQLFactory extends DatabaseFactory
{

    /**
     * Builds the MySQL-specific SQL function, sequence and error helpers used by this factory.
     */
    public MySQLFactory()
    {
        sqlfunc = new MySQLFunction();
        seq = new MySQLSequence();
        dberror = new MySQLError();
    }


    /**
     * Returns the Unicode encoding name used for MySQL.
     */
    @Override
    public String setUnicodeString()
    {
        return "UTF-8";
    }

    /**
     * Do nothing 
     */
    @Override
    public void traceSession(Connection conn, String module, Timestamp traceTimestamp, boolean sqlTrace)
    {
        return;
    }

    /**
     * Runs "analyze table" on the given table, if table analysis is enabled.
     *
     * @return -2 if the analysis failed, otherwise -1
     */
    @Override
    public int performAnalyze(String table, int percent, boolean suppress)
    {
        TransactionManager tm = null;
        Statement stmt = null;
        CallableStatement cstmt = null;
        ResultSet rs = null;

        String command = null;
        // Get sample percent defined in system parameter
        percent = AnalyzeSamplePercent.getInstance().getInt();

        // generate stats only when the table analyzer system parameter is enabled
        if (TableAnalyzerEnabled.getInstance().getBoolean() == false)
        {
            Debug.DBM.println("To update statistics please " +
               "enable the system parameter 'Enable Table analysis to update statistics' to True");
            return -1;
        }

         // The table name is concatenated into the statement unquoted, so it must already be a
         // valid identifier.
         command = "analyze table " + table;

        Debug.DBMV.println("Generating STATISTICS for " + table);
        Debug.DBMVV.println(command);

        try
        {
            long startTime = CRMTime.getCurrentMillis();
            tm = Database.getDB().getTransactionManager();
            stmt = tm.createStatement();
            rs = stmt.executeQuery(command);

            long diff = CRMTime.getRealElapsed(startTime, CRMTime.getCurrentMillis());

            String msgType = "";
            String msgText = "";
            boolean failure = false;
            // Only the first result row is read; an error Msg_type makes the result -2, and an
            // empty result set counts as success.
            if(rs.next()){
            	msgType = rs.getString("Msg_type");
            	msgText = rs.getString("Msg_text");
            	failure = msgType.equalsIgnoreCase("error");
            }

            Debug.DBMV.println("Completed: " + "STATISTICS for " + table + " (" + diff + "ms)" +" - status: " + msgType + "-" + msgText);
            Database.close(rs);
            tm.releaseStatement(stmt);
            return failure ? -2 : -1;
        } catch(SQLException ex) {
        	// Escalation reports the exception; -2 is returned only if escalate itself does not
        	// throw.
        	tm.handleException(ex).escalate();
            return -2;
        } finally{
            // Cleanup runs on every path, including after the early release in the try block;
            // SQLExceptions raised during cleanup are ignored.
            try{if (rs != null) rs.close();
            if (tm != null) {
            	tm.releaseStatement(stmt);
                tm.close();
                tm = null;
            }} catch (SQLException sqe) {            	
            }
        }
    }
}
