package com.soltedex.connect.server.dbm;

import com.solritra.common.counter.Counter;
import com.solritra.common.lib.Util;
import com.soltedex.connect.common.counter.CounterDefinitionConstants;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.lib.CRMThread;
import com.soltedex.connect.server.service.CRMComponent;
import com.soltedex.connect.server.service.Service;
import com.soltedex.connect.server.service.ServiceProvider;
import com.soltedex.connect.server.service.ServiceQueueManager;
import com.soltedex.connect.server.service.SingleServiceQueueManager;

/**
 *  Agent Purging Component for Database
 */
public class DBManager
    extends CRMComponent
{
    /**
    * The singleton instance of the DBManager class.
    */
    private static DBManager instance = null;

    private DBMainThread mainThread;
    private PurgeManager pm = null;
    private ProfilerManager profiler = null;
    private static Counter rowsPurged =
        new Counter (CounterDefinitionConstants.DBM_ROWS_PURGED);

    /**
     * The constructor for the DBManager class.
     * Asserts that the constructor is called only once.
     */
    public DBManager()
    {
        // Fixed component id 16; the last argument labels the processed-object count.
        super (16L, "DB Manager", "rows purged");
        // Singleton: a second construction fails the assertion. The static methods assume instance
        // is already set.
        Debug.kcassert (instance == null);
        instance = this;
    }

    /**
     * Increments the rows purged counter.
     */
    public static void incrementRowsPurged()
    {
        instance.incrementObjectsProcessed();
        rowsPurged.incrementValue();
    }

    /**
     * A DBManager thread has a message it wants to show, this does it
     */
    public static void updateDBMStatus (String status)
    {
        instance.updateStatus (status);
    }

    /**
     * Used to see if a new request can be queued up
     */
    static boolean haveSlot (Service s)
    {
        // Checks the queue for remaining free space
        ServiceProvider provider = s.getServiceProvider();
        ServiceQueueManager sqm   =
            provider.getServiceQueueManager();
        // Assumes the provider's queue manager is a SingleServiceQueueManager; any other type
        // throws ClassCastException.
        SingleServiceQueueManager ssqm = (SingleServiceQueueManager) sqm;
        return(!ssqm.isQueueFull());
    }

    /**
     * The component startup method for DBManager.
     * Used to launch additional threads.
     */
    @Override
    public void startupComponent()
    {
        // Start PurgeManager thread
        PurgeManager.startup();

        // Start StatisticsAnalyzer thread
        StatisticsAnalyzer.startup();

        // The main DBM thread loop
        mainThread = new DBMainThread();
        mainThread.start();
    }

    /**
     * This inner class contains the code to actually run the DBManager's main thread.
     */
    class DBMainThread
        extends CRMThread
    {
        /**
         * The main loop.
         */
        @Override
        public void execute()
        {
            updateCurrentService ("DB Manager");

            startup();
            while (true)
            {
                // Sleeps 5 minutes only when a full pass did nothing; otherwise it loops again at
                // once.
                if (!mainLoop())
                {
                    updateDBMStatus ("Sleeping");
                    Util.sleepMs (300000L);
                }
            }
        }

        private void startup()
        {
            PurgeManager.restart();

            StatisticsAnalyzer.restart();
        }

        /**
         * One pass over all workers.
         * Returns true if any work was done.
         */
        private boolean mainLoop()
        {
            long ops = 0;
            // First, do stats
            ops += StatisticsAnalyzer.process();
            ops += PurgeManager.process();
            ops += ProfilerManager.process();
            return(ops > 0);
        }
    }
}
