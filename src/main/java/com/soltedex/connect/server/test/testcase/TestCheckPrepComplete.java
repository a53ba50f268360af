/*
 * Waits, with one-minute polls, for the instance-queue row of the segment named by test argument 1
 * to appear and then to move past its prep statuses, failing after too many polls or if the
 * instance is disabled during prep. loadData opens a transaction manager and statement through
 * setup before polling and releases them through close after a final one-minute wait. A
 * SQLException is handed to the transaction manager and turned into Failure. Polls made while
 * SystemSync reports flushing don't count toward either timeout, and checkResult does no further
 * checking.
 */
package com.soltedex.connect.server.test.testcase;

import com.solritra.common.lib.Util;
import com.soltedex.connect.common.db.DataSelect;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.InstanceQueueTable;
import com.soltedex.connect.common.db.SegmentRow;
import com.soltedex.connect.common.db.SegmentTable;
import com.soltedex.connect.common.db.SystemSync;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.test.CRMTest;
import com.soltedex.connect.server.test.TestResult;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Waits for the prep code to finish building the customer prep queue for
 * the instance of a named segment.
 */
public class TestCheckPrepComplete extends CRMTest
{
    /**
     * Opened in setup and released in close; also used to handle a SQLException from loadData.
     */
    private TransactionManager tm;

    private Statement stmtProd = null;

    private ResultSet resultSet = null;

    public TestCheckPrepComplete()
    {
        super( "TestCheckPrepComplete" );
    }

    /*
     * (non-Javadoc)
     * @see com.soltedex.connect.server.test.CRMTest#loadData()
     */
    public TestResult loadData()
    {
        String query = null;
        String segmentName = null;
        int instanceCreated = 0;
        InstanceQueueRow iqr;
        int instanceStatusCode = 10;
        int instanceCounter = 0;
        int prepCounter = 0;

        // Index 1 must hold the segment name, so fewer than two arguments returns BadArgs before
        // any database work.
        if( vArgs.size() < 2 )
        {
            updateProgress( "Incorrect args" );
            return TestResult.BadArgs;
        }

        segmentName = (String) vArgs.elementAt( 1 );

        try
        {
            setup();

            // get the instance of the segment named by arg 1
            SegmentRow sr = (SegmentRow) SegmentTable.getInstance().getRowByName( segmentName );
            // If no segment has this name, sr is null and sr.getID() throws NullPointerException,
            // which is not caught here.
            DataSelect ds = new DataSelect( "segment_id = " + sr.getID() );
            while( (iqr = (InstanceQueueRow) InstanceQueueTable.getInstance().getRow( ds )) == null )
            {
                // After the first miss the lookup also includes deleted rows, so an instance
                // already marked deleted still ends the wait.
                ds.setExcludeDeletedRows( false );
                // The counter is tested before sleeping and raised after, so with no flushing 61
                // sleeps of 60000 ms happen and Failure comes on the following pass.
                if( instanceCounter > 60 )
                {
                    Debug.TE.println( "instance " + segmentName + " creation timed out - validation will "
                            + "fail" );
                    return TestResult.Failure;
                }
                Debug.TE.println( "instance " + segmentName + " being created" );
                Util.sleepMs( 60000 );
                // Minutes spent while the system is flushing are not counted, so the real wait can
                // run past the limit for as long as flushing lasts.
                if( !SystemSync.isFlushing() )
                {
                    instanceCounter++;
                }
            }

            // wait until the instance status shows the prep is done
            Debug.TE.println( "instance " + iqr.getName() + " prepping" );
            
            // Same 61-count limit as the instance wait, checked against the status reloaded each
            // minute.
            while( !isCustomerQueuePopulated( iqr ) )
            {
                if( prepCounter > 60 )
                {
                    Debug.TE.println( "instance " + iqr.getName() + " PREP timed out - "
                            + "validation will fail" );
                    return TestResult.Failure;
                }
                Debug.TE.println( "instance " + iqr.getName() + " waiting for prep" );
                Util.sleepMs( 60000 );
                // Reloading picks up the status written elsewhere; without it the loop would keep
                // testing the copy fetched before the wait.
                iqr.reload();
                if( iqr.getStatus() == InstanceQueueRow.DISABLED_DURING_PREP )
                {
                    Debug.TE.println( "instance " + iqr.getName() + "disabled during "
                            + "PREP - validation will fail" );
                    return TestResult.Failure;
                }
                if( !SystemSync.isFlushing() )
                {
                    prepCounter++;
                }
            }

            // PREP finished
            Debug.TE.println( "instance " + iqr.getName() + " completed prep" );

            // wait one more minute
            Util.sleepMs( 60000 );

            close();
        }
        catch( SQLException ex )
        {
            // escalate() is called on whatever handleException returns, and the test then reports
            // Failure.
            tm.handleException( ex ).escalate();
            return TestResult.Failure;
        }
        return TestResult.Success;
    }

    /*
     * (non-Javadoc)
     * @see com.soltedex.connect.server.test.CRMTest#checkResult()
     */
    public TestResult checkResult()
    {
        return TestResult.Success;
    }

    private void setup() throws SQLException
    {
        tm = Database.getDB().getTransactionManager();

        stmtProd = tm.createStatement();
    }

    private void close()
    {
        Database.close( stmtProd );
        tm.close();
    }

    /**
     * Checks whether the instance status is past the prep states
     */
    private boolean isCustomerQueuePopulated( InstanceQueueRow iqr )
    {
        // Any status other than these four, including values this method does not list, counts as
        // prep finished.
        if( (iqr.getStatus() == InstanceQueueRow.NEW) || (iqr.getStatus() == InstanceQueueRow.PREPPING) ||
                (iqr.getStatus() == InstanceQueueRow.DISABLED_DURING_PREP) ||
                (iqr.getStatus() == InstanceQueueRow.EXECUTABLE) )
        {
            return false;
        }
        return true;
    }

}
