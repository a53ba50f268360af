/*
 * Runs one named stored procedure on its own thread, passing the PMTransactionSize parameter as
 * its single argument, and adds the run time to the profiler counter kept under that name. The
 * constructor increments ProfilerManager.runningThreads and the finally block in run decrements
 * it, so the count covers the thread from construction until run finishes, even when the call
 * fails.
 */
package com.soltedex.connect.server.dbm;

import com.solritra.common.lib.CRMTime;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.dbm.PMTransactionSize;

import java.sql.CallableStatement;
import java.sql.SQLException;

/**
 * Calls the parameterized sp
 */
class CustStatsThread
    extends Thread
{
    private String name;

    CustStatsThread (String name)
    {
        this.name      = name;
        ProfilerManager.runningThreads++;
    }

    @Override
    public void run()
    {
        String tempName = name;
        // On SQL Server, DB2 and MySQL each dot in the procedure name becomes '$', so a.b becomes
        // a$b; the counter lookup at the end still uses the original name.
        if (Database.isMsSql() || Database.isDB2() || Database.isMySql())
        {
            tempName = tempName.replace ('.', '$');
        }
        long startTime = CRMTime.getCurrentMillis();
        Debug.DBMV.println ("start " + tempName + " at " +
                            CRMTime.getCurrentRfc822Date());
        TransactionManager tm = Database.getDB().getTransactionManager();
        CallableStatement cs = null;
        try
        {
            cs = tm.prepareCall ("{call " + tempName + "(?)}");
            cs.setInt (1, PMTransactionSize.getInstance().getInt());
            // Every other database type runs the call as a query and commits explicitly, while the
            // three listed types only execute it.
            if (!Database.isMsSql() && !Database.isDB2() && !Database.isMySql())
            {
                cs.executeQuery();
                tm.commit();
            }
            else
            {
                cs.execute();
            }
        }
        catch (SQLException ex)
        {
            Debug.DBM.println (ex);
            Database.getError (ex).escalate();
        }
        finally
        {
            if (cs != null)
            {
                try { cs.close(); }
                catch (SQLException ex) { Debug.DBM.println (ex); }
            }
            tm.close();

            ProfilerManager.runningThreads--;
            // Timing starts before the connection is obtained, so connection setup counts toward
            // the recorded time.
            PMCounters.getInstance().getCounterByName (name).addTime (startTime);
        }
        Debug.DBMV.println ("finish " + tempName + " at " +
                            CRMTime.getCurrentRfc822Date());
    }
}
