/*
 * Once per day, and only inside the bounce time window, walks the customers flagged for bounce
 * analysis and hands each one to the analyzer queue as an AnalyzeServiceRequest. start must run
 * before process, which is meant to be called repeatedly. The open cursor, its transaction manager
 * and a customer held back for retry stay in fields between calls. closeDB records how the cursor
 * was closed in closeReason; later calls use it to avoid rerunning a finished day and to ignore
 * repeated closes. Enqueue and exception retry counts feed the summary logged at the end.
 */
package com.soltedex.connect.server.dbm;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.Util;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.dbm.BounceTimeWindow;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

class BounceStatistics
    extends CRMObject
{
    /**
     * Running tallies since the last RESET close, reported in closeDB's summary and cleared by a
     * RESET.
     */
    private int         retryEnqueue    = 0;
    private int         retryException  = 0;
    private int         bouncesAnalyzed = 0;

    private Date today;
    private Date startDate;
    private CustomerRow retryCustomer;
    /**
     * Reason for the last cursor close; set to UNSET while a pass runs, so any closeDB call during
     * the pass does its work.
     */
    private int          closeReason;
    private static final int UNSET        = -1;
    private static final int RESET        =  0;
    private static final int EXCEPTION    =  1;
    private static final int NORMAL       =  2;

    void start()
    {
        // Start two days back so the first pass counts as a new day
        today = CRMTime.addDaysToDate (CRMTime.getCurrentDate(), -2);
        // Starting at RESET makes an out-of-window call before the first pass a no-op in closeDB.
        closeReason = RESET;
    }

    /**
     * @return The number of customers sent for analysis, or 1 if the
     *         analyzer queue was full.
     */
    int process()
    {
        // Don't do REB stuff outside of Time Window
        if (!BounceTimeWindow.getInstance().isInTimeWindow(
                CRMTime.getCurrentDate()))
        {
            // Close DB for the night if not already
            closeDB (RESET);
            return 0;
        }

        // Has a day rolled by?
        if (StatisticsAnalyzer.newDay (today))
        {
            startDate = CRMTime.getCurrentDate();
            // today is truncated to the start of the day for the day test, while startDate keeps
            // the exact time for the elapsed-time log.
            today = CRMTime.truncToDay (startDate);
            Debug.DBM.println ("Beginning Bounce Analysis on " +
                               startDate.toString());
        }
        else if (closeReason == NORMAL)
        {
            return 0;
        }

        // Marks a pass in progress, so whichever close follows is not skipped as a repeat.
        closeReason = UNSET;
        int ops = 0;
        CustomerRow cr = null;

        while ((cr = getCustomer()) != null)
        {
            // A full queue returns 1 as the javadoc states, leaving the cursor open and the
            // customer held for the next call.
            if (analyzeCustomer (cr) == 0) return(1);
            ++ops;
        }
        return ops;
    }

    private int analyzeCustomer (CustomerRow cr)
    {
        // Is there room on the analyzer's queue?
        if (!StatisticsAnalyzer.canAnalyze())
        {
            Debug.DBMVV.println ("Analyzer Queue full.");
            // Keeps the customer in retryCustomer, so getCustomer hands it back before advancing
            // the cursor.
            sleepForRetry (cr);
            return 0;
        }

        AnalyzeServiceRequest asr = new AnalyzeServiceRequest();
        asr.setCustomer (cr);
        StatisticsAnalyzer.analyze (asr);
        ++bouncesAnalyzed;
        Debug.DBMVV.println ("Send to Analyzer handler.");
        return 1;
    }

    private TransactionManager tm = null;
    private Statement stmt  = null;
    private ResultSet rs    = null;

    private CustomerRow getCustomer()
    {
        // A held-back customer is returned first, so a full queue never causes a customer to be
        // skipped.
        CustomerRow cr = retryCustomer;
        retryCustomer = null;
        if (cr != null) return(cr);

        try
        {
            // The query is opened lazily and kept open across process calls; closeDB nulls tm, so
            // the next pass runs it again.
            if (tm == null)
            {
                tm = Database.getDB().getTransactionManager();
                stmt = tm.createStatement();
                // Flagged customers come back oldest update first; IDs of zero or below are left
                // out.
                rs = stmt.executeQuery (
                    "select CUSTOMER_ID from CUSTOMER_MASTER "+
                    "where BOUNCE_ANALYSIS_IND = 'Y' "+
                    "and CUSTOMER_ID > 0 " +
                    "order by UPDATE_DATETIME");
            }
            if (rs.next())
            {
                cr =
                    (CustomerRow) CustomerTable.getInstance().
                                                     getRow (rs.getLong(1));
            }
            else
            {
                // No more customers to process
                closeDB (NORMAL);
            }
            return cr;

        }
        catch (SQLException ex)
        {
            tm.handleException (ex).escalate();
            Debug.assertSkip (cr == null, "SQLException, customer should be null");
            // Abort on exception
            closeDB (EXCEPTION);
            return null;
        }
    }

    private final void closeDB (int closeReason)
    {
        // Repeated closes for the same reason are ignored, for example every out-of-window call
        // after the first RESET.
        if (this.closeReason == closeReason) return;
        // Elapsed milliseconds since startDate are rounded to whole seconds, so 12,600 ms shows as
        // 13 seconds.
        String msg = bouncesAnalyzed + " customers, process time=" +
                     Math.round(CRMTime.getRealElapsed (
                         startDate, CRMTime.getCurrentDate()) / 1000.0) + " seconds";

        switch (closeReason)
        {
            case RESET:
                // Time window close or some other non-data related halt
                if (this.closeReason != NORMAL)
                {
                    Errors.println ("Bounce Analysis Aborted (time out): " + msg);
                    Errors.println (getRetryMessage());
                }
                // Clear out stats if its a timed close
                retryEnqueue = 0;
                retryException = 0;
                bouncesAnalyzed = 0;
                break;

            case EXCEPTION:
                // Counts the retry and pauses five seconds; customer flags stay set, so the next
                // pass queries them again.
                sleepForRetry();
                break;

            case NORMAL:
            default:
                Debug.DBM.println ("Bounce Analysis Completed: " + msg);
                Debug.DBM.println (getRetryMessage());
                break;
        }
        // Recorded before the tm check, so the reason is kept even when no cursor was open.
        this.closeReason = closeReason;
        if (tm == null) return;
        Database.close (rs);
        tm.releaseStatement (stmt);
        tm.close();
        tm = null;
    }

    private String getRetryMessage()
    {
        // Returns an empty string when nothing was retried, so the log lines only carry text when
        // there were retries.
        if (noRetries()) return "";
        StringBuffer retryMessage = new StringBuffer (1000);
        retryMessage.append ("Bounce Analysis: ");
        if (retryEnqueue > 0)
        {
            retryMessage.append ("Enqueue Retries=" + retryEnqueue);
        }
        if (retryException > 0)
        {
            retryMessage.append (", Exception Retries=" + retryException);
        }
        return retryMessage.toString();
    }

    private final boolean noRetries()
    {
        return((retryEnqueue == 0) && (retryException == 0));
    }

    private final void sleepForRetry()
    {
        ++retryException;
        Util.sleepMs (5*1000);
    }

    private final void sleepForRetry (CustomerRow cr)
    {
        // An enqueue retry waits one second, shorter than the five-second pause after an
        // exception.
        ++retryEnqueue;
        Util.sleepMs (1*1000);
        retryCustomer = cr;
    }
}
