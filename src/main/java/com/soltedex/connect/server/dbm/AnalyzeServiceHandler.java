/*
 * Runs analysis requests taken from the analyzer's service queue. A request with a table name goes
 * to the database's own analyze routine, and a request with a customer row is scored against that
 * customer's send history using the BounceSQL queries. Both paths repeat their work while it
 * returns RETRY, up to MAX_RETRIES attempts, sleeping five seconds before each repeat but not
 * before the first try. Customer analysis opens its own transaction, may disable the customer,
 * clears the customer's bounce-analysis flag and commits. It reports RETRY when the commit or a
 * query fails.
 */
package com.soltedex.connect.server.dbm;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.service.ServiceHandler;
import com.soltedex.connect.server.service.ServiceRequest;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class AnalyzeServiceHandler
    extends CRMObject
    implements ServiceHandler
{
    public static final int NO_VALUE = -1;
    /**
     * Negative so it cannot be mistaken for a real row count; both retry loops compare against it
     * to decide whether to try again.
     */
    public static final int RETRY = -2;
    /**
     * Counts every attempt including the first, so one request costs at most four five-second
     * pauses.
     */
    public static final int MAX_RETRIES = 5;

    @Override
    public void handle (ServiceRequest svcRequest)
    {
        AnalyzeServiceRequest request = (AnalyzeServiceRequest) svcRequest;

        Debug.DBMVV.println ("= AnalyzeServiceHandler...");
        // The table is tested first, so a request with both a table and a customer set is handled
        // as a table request only.
        if (request.getTable() != null)
        {
            handle (request.getTable(),
                    request.getLimit());
        }
        else if (request.getCustomer() != null)
        {
            handle (request.getCustomer());
        }
        else
        {
            Errors.println ("Unknown Service Request for Analyzer");
        }
    }

    private void handle (String table, int limit)
    {
        int rows = RETRY;
        int triesLeft = MAX_RETRIES;

        // Trace: attempt one runs at once with triesLeft 5; each later attempt sleeps 5000 ms
        // first; after a fifth RETRY the loop ends with rows still equal to RETRY.
        while ((rows == RETRY) && (triesLeft > 0))
        {
            if (triesLeft < MAX_RETRIES)
            {
                Util.sleepMs (5000);
            }
            // The last argument is true for every database type except Oracle, so Oracle gets a
            // non-final pass here and possibly a final one below.
            rows = performAnalyze (table,
                                   limit,
                                   (Database.getType() != Database.ORACLE));
            --triesLeft;
        }

        // A count above the limit from the earlier pass triggers one more call with lastPass set
        // to true; this call is not retried.
        if (rows > limit)
        {
            rows = performAnalyze (table,
                                    limit,
                                    true);
        }
    }

    private void handle (CustomerRow cr)
    {
        int rows = RETRY;
        int triesLeft = MAX_RETRIES;

        while ((rows == RETRY) && (triesLeft > 0))
        {
            if (triesLeft < MAX_RETRIES)
            {
                Util.sleepMs (5000);
            }
            rows = performAnalyze (cr);
            --triesLeft;
        }
    }

    private int performAnalyze (String table,
                                int limit,
                                boolean lastPass)
    {
        return Database.performAnalyze (table,
                                        limit,
                                        lastPass);
    }

    /**
     * Runs the BounceSQL queries in list order for the customer, adding column two to success when
     * column one is SUCCESSES and to failure for any other code, including BOUNCED_SUCCESSES.
     */
    private int performAnalyze (CustomerRow cr)
    {
        VArray vSQL = BounceSQL.getQueryList();
        TransactionManager tm = null;
        int success = 0;
        int failure = 0;
        // Captured before any change so the log line can tell whether disableCustomer altered the
        // status.
        int beforeStatus = cr.getStatus();

        try
        {
            tm = Database.getDB().getTransactionManager();
            PreparedStatement pstmt = null;
            ResultSet rs = null;

            for (int i = 0 ; i < vSQL.size() ; i++)
            {
                pstmt = tm.prepareStatement ((String)vSQL.elementAt (i));
                pstmt.setLong (1, cr.getID());
                rs = pstmt.executeQuery();
                // Only the first row of each result is read.
                if (rs.next())
                {
                    if (rs.getInt (1) == BounceSQL.SUCCESSES)
                    {
                        success += rs.getInt (2);
                    }
                    else
                    {
                        failure += rs.getInt (2);
                    }
                }

                Database.close (rs);
                tm.yieldStatement (pstmt);
                // Stopping at the first success skips the later negative queries, so any success
                // keeps the customer from being disabled.
                if (success > 0) break;
            }

            // Example: with MaxBounce at 3, four failures and no successes disable the customer,
            // while exactly three do not, because the test is strictly greater.
            if ((success == 0) &&
                (failure > BounceSQL.getMaxFailuresAllowed()))
            {
                BounceSQL.disableCustomer (cr, tm);
            }
            // The flag is cleared whether or not the customer was disabled, so after the commit
            // the customer no longer matches the bounce-analysis selection.
            cr.setNeedsBounceAnalysis (false);
            cr.update (tm);

            // A failed commit returns RETRY, so the caller's loop repeats the whole analysis after
            // a pause.
            if (!tm.commit())
            {
                return RETRY;
            }

            Debug.DBMV.println ("Bounce Results for customer " +
                                cr.getID() +
                                (cr.getStatus() != beforeStatus ?
                                    (cr.getStatus() == CustomerRow.VALID ?
                                        ": Valid (" +
                                        success + " successes)" :
                                        ": Disabled (" +
                                        failure + " failures)") :
                                    ": Unchanged (status=" +
                                    cr.getStatus() + ")"));
            // Any value other than RETRY ends the caller's loop; 1 is used here.
            return 1;
        }

        catch (SQLException ex)
        {
            // The error is escalated and RETRY is reported, so the caller runs the queries again
            // later.
            tm.handleException(ex).escalate();
            return RETRY;
        }

        finally
        {
            // Runs on every return path, including after a successful commit.
            tm.close();
            tm = null;
        }
    }
}
