/*
 * Once per day within the analyze time window, builds a list of tables whose optimizer statistics
 * are older than the configured frequency and hands them one at a time to the analyzer queue, each
 * request carrying the AnalyzeThreshold row limit. start must run before process, to set the day
 * marker, the frequency and the row limit. process is meant to be called repeatedly and resumes
 * from the list left by an earlier call. A table leaves the list only after its request is queued,
 * so a full queue leaves it at the head for a later call.
 */
package com.soltedex.connect.server.dbm;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.dbm.AnalyzeFrequency;
import com.soltedex.connect.common.sysparam.dbm.AnalyzeThreshold;
import com.soltedex.connect.common.sysparam.dbm.AnalyzeTimeWindow;
import com.soltedex.connect.common.sysparam.dbm.RetainUnits;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

class DBStatistics
    extends CRMObject
{
    /**
     * Pending tables, head first; rebuilt on each new day and consumed through getTable and
     * removeTable.
     */
    private VArray      vTables        = null;
    private int         idx            = 0;
    private int         maxRows        = 0;
    /**
     * Span in milliseconds; a table qualifies when its last analysis is earlier than the start of
     * tomorrow minus this span.
     */
    private long        analyzeFrequency = 0;
    private Date        today          = null;

    void start()
    {
        // Two days back, so the first process call inside the window sees a new day and builds the
        // table list.
        today = CRMTime.addDaysToDate (CRMTime.getCurrentDate(), -2);
        analyzeFrequency = getAnalyzeFrequency();
        // The read and the registration happen under the parameter instance's lock, so no other
        // code synchronizing on that instance runs between them.
        synchronized (AnalyzeThreshold.getInstance())
        {
            maxRows = AnalyzeThreshold.getInstance().getInt();
            AnalyzeThreshold.getInstance().registerImmutableCached();
        }
    }

    /**
     * @return The number of tables sent for analysis.
     */
    int process()
    {
        // Don't do dbstats stuff outside of Time Window
        if (!AnalyzeTimeWindow.getInstance().isInTimeWindow(
                CRMTime.getCurrentDate()))
        {
            return 0;
        }

        // Has a day rolled by?
        if (StatisticsAnalyzer.newDay (today))
        {
            today = CRMTime.truncToDay (CRMTime.getCurrentDate());
            setTables();

            if (!vTables.isEmpty())
            {
                Debug.DBM.println ("Beginning DBStats Analysis");
            }
        }
        int ops = 0;
        String table;

        while ((table = getTable()) != null)
        {
            // A full queue ends this call with the count so far; the table that was not queued
            // stays at the head of the list.
            if (analyzeTable (table) == 0) return (ops);
            ops++;

            // Pause between tables
            Util.sleepMs (5000);
        }

        // The completion line is skipped for the SQL database type, whose list holds only the "All
        // tables" entry.
        if ((ops > 0) && (Database.getType() != Database.SQL))
        {
            Debug.DBM.println ("Completed DBStats Analysis for " +
                               ops + " tables");
        }
        return ops;
    }

    private int analyzeTable (String table)
    {
        // Is there room on the analyzer's queue?
        if (!StatisticsAnalyzer.canAnalyze())
        {
            Debug.DBMVV.println ("Analyzer Queue full.");
            return 0;
        }

        AnalyzeServiceRequest asr = new AnalyzeServiceRequest();
        asr.setTable (table);
        asr.setLimit (maxRows);
        StatisticsAnalyzer.analyze (asr);
        removeTable();
        Debug.DBMVV.println ("Send to Analyzer handler.");
        return 1;
    }

    private void setTables()
    {
        TransactionManager tm  = null;
        PreparedStatement pstmt = null;
        ResultSet     rs    = null;
        vTables = new VArray (100);
        // Example: with today at midnight and a one-day frequency, the cutoff is today's midnight,
        // so only tables last analyzed before today qualify.
        long tomorrow = CRMTime.addDaysToDate (today, 1).getTime();

        try
        {
            tm = Database.getDB().getTransactionManager();
            switch (Database.getType())
            {
                case Database.ORACLE:
                    // nvl maps a missing last_analyzed to subTime(SYSDATE, 1000), so
                    // never-analyzed tables sort first and fall below the cutoff.
                    pstmt = tm.prepareStatement (
                        "select table_name from user_tables "+
                        "where nvl(last_analyzed," +
                        Database.getSQLFunction().subTime (Database.SYSDATE,1000) +
                        ") < ? " +
                        "order by nvl(last_analyzed," +
                        Database.getSQLFunction().subTime (Database.SYSDATE,1000) +
                        "), table_name"
                    );
                break;

                case Database.DB2:
                    // Applies the same rule on DB2 using stats_time, limited to type 'T' entries
                    // in the configured schema.
                    pstmt = tm.prepareStatement (
                        "select tabName from SYSCAT.tables where " +
                        "tabSchema = '" +
                        Database.getDB().getSchema() + "' " +
                        "and type = 'T' " +
                        "and COALESCE(stats_time," +
                        Database.getSQLFunction().subTime (Database.SYSDATE,1000) +
                        ") < ? " +
                        "order by COALESCE(stats_time," +
                        Database.getSQLFunction().subTime (Database.SYSDATE,1000) +
                        "), tabName"
                    );
                break;

                case Database.SQL:
                    // The SQL database type queues a single "All tables" entry and returns before
                    // any timestamp is bound; the finally block still runs.
                    vTables.addElement ("All tables");
                return;

                default:
                    // Unknown database types return with an empty list, so process queues nothing
                    // for the day.
                    Errors.println ("Don't know how to generate optimizer stats");
                return;
            }
            pstmt.setTimestamp (1,
                                new Timestamp (tomorrow-analyzeFrequency));
            rs = pstmt.executeQuery();
            while (rs.next())
            {
               vTables.addElement (rs.getString(1));
            }
        }
        catch (SQLException ex)
        {
            // Rows read before the error stay in the list.
            tm.handleException (ex).escalate();
        }
        finally
        {
            Database.close (rs);
            tm.releaseStatement (pstmt);
            tm.close();
            tm = null;
        }
    }

    private String getTable()
    {
        if (vTables.isEmpty()) return null;
        return (String)vTables.firstElement();
    }

    private void removeTable()
    {
        if (!vTables.isEmpty())
        {
            vTables.removeFirstElement();
        }
    }

    /**
     * Converts AnalyzeFrequency to milliseconds using RetainUnits: "Hours" and "Minutes" are
     * matched ignoring case, and any other value is treated as days. For example, 6 with Hours
     * gives 21,600,000 ms, and 30 with Minutes is raised to 60 and gives 3,600,000 ms.
     */
    private static long getAnalyzeFrequency()
    {
        long defaultPurgeFreq;

        String retainUnits = RetainUnits.getInstance().getString();
        RetainUnits.getInstance().registerImmutableCached();

        int    analyzeScalar = AnalyzeFrequency.getInstance().getInt();
        AnalyzeFrequency.getInstance().registerImmutableCached();

        if (retainUnits.equalsIgnoreCase ("Hours"))
        {
            // Casting to long before multiplying keeps large values from overflowing int
            // arithmetic.
            defaultPurgeFreq =
                (long)analyzeScalar * 60*60*1000;
        }
        else if (retainUnits.equalsIgnoreCase ("Minutes"))
        {
            // At least 60 minutes
            if (analyzeScalar < 60)
                analyzeScalar = 60;
            defaultPurgeFreq =
                (long)analyzeScalar * 60*1000;
        }
        else
        {
            // Days case: 2 gives 2 × 86,400,000 = 172,800,000 ms.
            defaultPurgeFreq =
                (long)analyzeScalar * 24*60*60*1000;
        }
        return defaultPurgeFreq;
    }
}
