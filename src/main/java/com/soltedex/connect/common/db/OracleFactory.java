package com.soltedex.connect.common.db;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.dbm.AnalyzeSamplePercent;
import com.soltedex.connect.common.sysparam.dbm.TableAnalyzeSetting;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

public class OracleFactory extends DatabaseFactory {
    /**
     * Constructs the Oracle-specific parts of the factory.
     */
    public OracleFactory()
    {
        // Construct DBMS-specific parts
        sqlfunc = new OracleSQLFunction();
        // The sequence and error handlers are chosen here, so every DBMS-specific call goes
        // through these Oracle versions.
        seq = new OracleSequence();
        dberror = new OracleError();
    }

    /** Return UTF-8 if database character set is UTF-8 or UTF8        
      */
    public String setUnicodeString() {
        String characterSet = null;
        String charSet = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String query = "select value from nls_database_parameters where parameter = 'NLS_CHARACTERSET'";
        Database db = Database.getDB();
        // Retries until characterSet is set. An escalated exception that returns leads to another
        // attempt with a new transaction manager.
        do {
            TransactionManager tm = db.getTransactionManager();
            try {
                pstmt = tm.prepareStatement(query);
                rs = pstmt.executeQuery();
                if (rs.next()) {
                    charSet = rs.getString(1);
                }
                // If no row comes back, charSet stays null and this line throws.
                if (charSet.equals("UTF-8") || charSet.equals("UTF8")) {
                    characterSet = "UTF-8";
                }
                else {
                    // Any character set other than UTF-8 gives "", not null, so the loop ends.
                    characterSet = "";
                }
            }
            catch (SQLException ex) {
                tm.handleException(ex).escalate();
            } finally {
                Database.close(rs);
                tm.yieldStatement(pstmt, query);
                tm.close();
            }
        } while (characterSet == null);
        return characterSet;
    }
    
    /**
      * Sets up tracing for connections
      * param conn - the connection to trace.  
      * param module - the string that identifies the action being traced (oracle-pid + module name identifies the file)
      * param traceTimestamp - the timestamp (identifies the current trace file)
      * param sqlTrace - should sql-trace be turned on (true) or off (false)
      */  
    public void traceSession(Connection conn, String module, java.sql.Timestamp traceTimestamp, boolean sqlTrace) {
        Database db = Database.getDB();
        Statement stmt = null;
        PreparedStatement pstmt = null;
        CallableStatement cstmt = null;
        ResultSet rs = null;
        int ret = 0;
        try {
            // record the oracle pid of this session for the module in sql_stat_files,
            // replacing any earlier row for the same pid and module
            if (sqlTrace) {
                stmt = conn.createStatement();
                // The module is concatenated into the SQL text, so it must not contain a quote.
                ret = stmt.executeUpdate("delete from sql_stat_files "+
                                          " where stat_name = '" + module + "'" +
                                          "   and oracle_pid = " +
                                          "(select p.spid " +
                                          "  from v$session s," +
                                          "       v$process p " +
                                          " where s.username = user" +
                                          "   and p.addr = s.paddr" +
                                          "   and s.audsid = userenv('SESSIONID'))");
                // The delete runs before the insert so that each pid and module pair keeps only
                // one row.
                db.close(stmt);
                pstmt = conn.prepareStatement("insert into sql_stat_files " +
                                              "select p.spid,?,'"+module+"'" +
                                              "  from v$session s," +
                                              "       v$process p " +
                                              " where s.username = user" +
                                              "   and p.addr = s.paddr"+
                                              "   and s.audsid = userenv('SESSIONID')");
                pstmt.setTimestamp(1, traceTimestamp);
                ret = pstmt.executeUpdate();
                db.close(pstmt);
                cstmt = conn.prepareCall("begin dbms_application_info.set_module(?,null); end;");
                cstmt.setString(1,module);
                cstmt.execute();
                // Commits on the caller's connection, which also commits anything else pending on
                // it.
                conn.commit(); // commit the sql_stat_files row
            } //if
            stmt = conn.createStatement();
            // The trace switch runs whether sqlTrace is on or off. A SQLException is only logged
            // and never rethrown.
            rs = stmt.executeQuery("alter session set sql_trace = " + (sqlTrace?"true":"false"));
        } catch (SQLException ex) {
            Errors.println(ex);
        } finally {
            db.close(rs);
            db.close(stmt);
            db.close(pstmt);
            db.close(cstmt);
        } //finally
    } //traceSession
    
    
    //Generates statistics for a table,
    // returns # of rows generated UNLESS final pass was used, in which case it returns 0
    // table - table to generate statistics on
    // limit  - the number of rows to sample
    // finalPass - (for actual analyze only) if this is a final pass done (to create histogram during non-operational hours)
    // finalPass - (for dbms_stats only) does nothing and returns 0
    public int performAnalyze(String table, int limit, boolean finalPass) {
        TransactionManager tm = null;
        Statement stmt = null;
        CallableStatement cstmt = null;
        String command = null;
        String statName = null;
        // A setting value of 2 selects dbms_stats; any other value uses ANALYZE TABLE.
        boolean useDBMS_STATS = (TableAnalyzeSetting.getInstance().getInt() == 2);
        int samplePercent = AnalyzeSamplePercent.getInstance().getInt();
        
        // dbms_stats collects histograms in its single pass, so a final pass has nothing left to
        // do and returns 0.
        if (useDBMS_STATS && finalPass) {
            //dbms_stats does everything in one pass, so a finalPass shouldn't do anything.
            return 0;
        } //if
        
        if (useDBMS_STATS) {
            command = "begin dbms_stats.gather_table_stats(?, ?, "
                         + "method_opt=> 'for all indexed columns size skewonly', "
                         + "cascade => TRUE, "
                         + "estimate_percent=>" 
                         + (samplePercent == 0?
                             "dbms_stats.AUTO_SAMPLE_SIZE" : "" + samplePercent)
                         + "); end;";
            statName = "STATISTICS and HISTOGRAMS";
        }
        else if (!finalPass) {
            command = "analyze table " + table + " estimate statistics sample " + limit + " rows";
            statName = "STATISTICS";
        }
        else { //(finalPass && !useDBMS_STATS)
            // The final pass also builds histograms with up to 75 buckets on indexed columns.
            command = "analyze table " + table 
                    + " estimate statistics sample " + limit + " rows"
                    + " for all indexed columns size 75";  
            statName = "HISTOGRAMS";
        }
        Debug.DBMV.println("Generating " + statName + " for " + table);
        Debug.DBMVV.println(command);

        try {
            long startTime = CRMTime.getCurrentMillis();
            tm = Database.getDB().getTransactionManager();
            if (useDBMS_STATS) {
                cstmt = tm.prepareCall(command);
                //schema owner of this database
                cstmt.setString(1, Database.getDB().getUser());
                cstmt.setString(2, table);
                cstmt.execute();
                tm.releaseStatement(cstmt);
            }
            else {
                stmt = tm.createStatement();
                stmt.executeUpdate(command);
                tm.releaseStatement(stmt);
            } 
            long diff = CRMTime.getRealElapsed(startTime, CRMTime.getCurrentMillis());
            Debug.DBMV.println("Completed: " + statName + " for " + table + " (" + diff + "ms)");
            // A final pass reports 0 rows instead of a row count.
            if (finalPass) {
                return 0;
            }
            //else pull the number of rows
            int rows = -1;
            ResultSet rs;
            // A null num_rows becomes -1, so -1 means no stats and -2 means a SQL error.
            String query = "select nvl(num_rows,"+String.valueOf(-1)+") "+
                           "from user_tables "+
                           "where table_name = "+
                             "'"+table+"'";
            stmt = tm.createStatement();
            rs = stmt.executeQuery(query);
            if(rs.next()) {
                rows = rs.getInt(1);
            }
            Database.close(rs);
            tm.releaseStatement(stmt);
            return rows;
        } catch (SQLException ex) {
            // If getTransactionManager threw, tm is null here.
            tm.handleException(ex).escalate();
            return -2;
        } finally {
            tm.close();
            tm = null;
        } //finally

    } //performAnalyze
}
