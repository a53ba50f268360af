/*
 * Blocks the test run until database storage has caught up: loadData first polls SystemSync once a
 * second until a sync is complete or none is required, then polls StorageTable every five seconds
 * until no unflushed test records remain. Neither wait has a timeout, and checkResult does no
 * checking.
 */
package com.soltedex.connect.server.test.testcase;

import com.solritra.common.lib.Util;
import com.soltedex.connect.common.db.StorageTable;
import com.soltedex.connect.common.db.SystemSync;
import com.soltedex.connect.server.test.CRMTest;
import com.soltedex.connect.server.test.TestResult;

/**
 * Check for the database flusher to finish writing all Storable records.
 */
public class TestCheckFlushComplete extends CRMTest
{

    /**
     * Default constructor
     */
    public TestCheckFlushComplete()
    {
        super( "TestCheckFlushComplete" );
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soltedex.connect.server.test.CRMTest#loadData()
     */
    public TestResult loadData()
    {
        StorageTable storageTable = StorageTable.getInstance();

        while( true )
        {
            // Leaves the loop as soon as either condition holds, so when no sync is required the
            // first check exits without sleeping.
            if( SystemSync.isSyncComplete() || !SystemSync.isSyncRequired() )
            {
                break;
            }
            Util.sleepMs( 1000 );
        }

        // Starts only after the sync wait ends, so the two phases run strictly in order.
        while( storageTable.countUnflushedTest() > 0 )
        {
            Util.sleepMs( 5000 );
        }

        return TestResult.Success;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.soltedex.connect.server.test.CRMTest#checkResult()
     */
    public TestResult checkResult()
    {
        return TestResult.Success;
    }
}
