/*
 * Pauses the system through SystemSync in loadData, waits for sync and storage flushing to finish,
 * and in checkResult asks VirtualCustomer for its result before resuming the system. The two
 * methods share that pause: only checkResult calls syncedResume, so loadData must be followed by
 * checkResult. The ProfilerSuspend flag, read anew in each method, decides whether the flush wait
 * and result check run at all; when it is set, both methods return Success, and checkResult still
 * resumes if SystemSync reports that a sync is required.
 */
package com.soltedex.connect.server.test.testcase;

import com.solritra.common.lib.Util;
import com.soltedex.connect.common.db.StorageTable;
import com.soltedex.connect.common.db.SystemSync;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.profiler.ProfilerSuspend;
import com.soltedex.connect.server.test.CRMTest;
import com.soltedex.connect.server.test.TestResult;
import com.soltedex.connect.server.vc.VirtualCustomer;

import java.util.Date;

/**
 * Similar to the TestCheckFlushComplete code, this file checks if all
 * Storables have been flushed to the db, For details, see
 * TestCheckFlushComplete.java
 */
public class TestCheckVCResult extends CRMTest
{

    /**
     * Default constructor
     */
    public TestCheckVCResult()
    {
        // The test registers as "TestCheckVC", not under the class name.
        super( "TestCheckVC" );
    }

    /*
     * (non-Javadoc)
     * @see com.soltedex.connect.server.test.CRMTest#loadData()
     */
    public TestResult loadData()
    {
        if( !ProfilerSuspend.getInstance().getBoolean() )
        {
            // The pause taken here is undone only by syncedResume in checkResult.
            SystemSync.syncedPause();
            updateProgress( "Start at " + new Date() + "!" );
            StorageTable storageTable = StorageTable.getInstance();

            while( true )
            {
                if( SystemSync.isSyncComplete() || !SystemSync.isSyncRequired() )
                {
                    break;
                }
                // Polls every 3 minutes with no timeout; if ProfilerSuspend turns on while
                // waiting, a message is logged and Success is returned without flushing.
                Util.sleepMs( 180000 );// wait for 3 minutes
                Debug.VC_FLUSH.println( "System waited for 3 minutes for flushing" );
                if (ProfilerSuspend.getInstance().getBoolean())
                {
                    Debug.VC_FLUSH.println( "Cannot Flush as ProfilerSuspend flag is set to True when the system is in SYNC mode!" );
                    return TestResult.Success;
                }
            }

            // After the sync wait, polls storage every 5 seconds with no timeout until no
            // unflushed test records remain.
            while( storageTable.countUnflushedTest() > 0 )
            {
                Util.sleepMs( 5000 );
            }

            return TestResult.Success;
        }
        // Reached only when the flag was already set on entry, so no pause was taken in this call.
        Debug.VC_FLUSH.println( "Cannot Flush as ProfilerSuspend flag is True" );
        return TestResult.Success;
    }

    /*
     * (non-Javadoc)
     * @see com.soltedex.connect.server.test.CRMTest#checkResult()
     */
    public TestResult checkResult()
    {
        String result;
        TestResult retVal;
        // The flag is read again here, so its value may differ from the one loadData saw.
        if( !ProfilerSuspend.getInstance().getBoolean() )
        {
            updateProgress( "Checking result!" );
            // The string from VirtualCustomer becomes the message of the TestResult built below
            // with true.
            result = VirtualCustomer.getInstance().checkResult();
            Debug.VC_FLUSH.println( "Returned from Check Result in VC code" );
            // Resumes only after the result is read, so the check runs while the system is still
            // paused.
            SystemSync.syncedResume();
            Debug.VC_FLUSH.println( "Sync flags reset to False in TestCheckVCResult" );
            retVal = new TestResult( true, result );
            return retVal;
        }
        // With the flag set, a required sync still gets resumed, for example when the flag turned
        // on during loadData's wait after syncedPause had run.
        if( SystemSync.isSyncRequired() )
        {
            SystemSync.syncedResume();
            Debug.VC_FLUSH.println( "Sync flags reset to False in TestCheckVCResult and Cannot Flush "
                    + "as ProfilerSuspend flag is True" );
            return TestResult.Success;
        }
        Debug.VC_FLUSH.println( "Cannot Flush as ProfilerSuspend flag is True" );
        return TestResult.Success;
    }
}
