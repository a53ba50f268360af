/*
 * Runs the profiler component: one background thread that pulls log blocks from LogCoordinator and
 * feeds each run of same-type blocks to a ProfilerLogHandler for that type. After each run it
 * commits the handler's work and either acknowledges the blocks or queues them for retry.
 * startupComponent registers the log-entry service and starts the thread. The static counter and
 * status helpers go through the single instance stored by the constructor, so that constructor
 * must run before they are called. Between runs, the link and domain caches are flushed on
 * timeouts set in minutes.
 */
package com.soltedex.connect.server.profiler;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.DomainTable;
import com.soltedex.connect.common.db.LinkTable;
import com.soltedex.connect.common.dump.component.ProfilerDump;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.profiler.DomainCacheTimeoutMinutes;
import com.soltedex.connect.common.sysparam.profiler.LinkCacheTimeoutMinutes;
import com.soltedex.connect.common.sysparam.profiler.ProfilerSuspend;
import com.soltedex.connect.common.sysparam.profiler.TrackerLogProcessTimeWindow;
import com.soltedex.connect.server.lib.CRMThread;
import com.soltedex.connect.server.logger.LogBlock;
import com.soltedex.connect.server.logger.LogCoordinator;
import com.soltedex.connect.server.logger.LogStorageManager;
import com.soltedex.connect.server.service.CRMComponent;
import com.soltedex.connect.server.service.CRMServices;
import com.soltedex.connect.server.service.LocalWorkServiceHandler;
import com.soltedex.connect.server.service.Service;

public class Profiler extends CRMComponent
{

    
    public static final int LOG_TYPE_COMPOSER = 0;
    public static final int LOG_TYPE_SMPP_COMPOSER = 1;     
    public static final int LOG_TYPE_TRACKER = 2;
    public static final int LOG_TYPE_RECEIVER = 4; 
    /**
     * Codes are not in numeric order by name (receiver is 4 and conversion is 3). The arrays below
     * refer to them by name.
     */
    public static final int LOG_TYPE_CONVERSION = 3;
    public static final int LOG_TYPE_SMPP_RECEIVER = 5;     

    
    public static final int ALL_LOGS[] = {
        LOG_TYPE_COMPOSER,
        LOG_TYPE_SMPP_COMPOSER,
        LOG_TYPE_TRACKER,
        LOG_TYPE_RECEIVER,
        LOG_TYPE_CONVERSION,
        LOG_TYPE_SMPP_RECEIVER
    };

    
    /**
     * Requested outside the tracker time window, so tracker blocks wait while the other log types
     * keep flowing.
     */
    public static final int LOGS_EXCEPT_TRACKER[] = {
        LOG_TYPE_COMPOSER,
        LOG_TYPE_SMPP_COMPOSER,
        LOG_TYPE_RECEIVER,
        LOG_TYPE_CONVERSION,
        LOG_TYPE_SMPP_RECEIVER
    };

    
    public static final int LOG_TABLE_COUNT = 11; 


    public static String getTypeName(int type)
    {
        return LogStorageManager.getLogTypeName(type);
    }

    
    private static Profiler instance = null;
    private ProfilerThread profilerThread = new ProfilerThread();
    private Service serviceProcessLogEntry = CRMServices.createService("ProfilerLogEntry");

    private static ProfilerDump profilerDump = new ProfilerDump();
    public static ProfilerDump getProfilerDump()
    {
        return profilerDump;
    }

    /*****************************************************************************
     *
     * Start up the Profiler component
     *
     *****************************************************************************/

    public void startupComponent()
    {
        CRMServices.startProviding(serviceProcessLogEntry, LocalWorkServiceHandler.getInstance());
        profilerThread.start();
    }


    /**
     * The assertion allows only one Profiler. The static helpers below read instance, so calling
     * them before construction throws NullPointerException.
     */
    public Profiler()
    {
        super(5L, "Profiler", "Log Entries");
        Debug.kcassert(instance == null);
        instance = this;
    }


    static void incrementEntriesProcessed()
    {
        instance.incrementObjectsProcessed();
    }

    static void addEntriesProcessed(int numEntries)
    {
        instance.addObjectsProcessed(numEntries);
    }

    static void updateProfilerStatus(String status)
    {
        instance.updateStatus(status);
    }



    /*****************************************************************************
     *
     * The ProfilerThread - waits to get log blocks from the log coordinator
     * and process them.  Demultiplex for different logs -- separate handlers
     * for each log.
     *
     *****************************************************************************/

    class ProfilerThread extends CRMThread
    {
        public void execute()
        {
            updateCurrentService("Profiler");
            Debug.PR.println("Profiler started...");
            LogCoordinator lc = LogCoordinator.getInstance();
            while (true)
            {
                // While suspended, the thread only re-checks the flag every 5 seconds and fetches
                // no blocks.
                if (ProfilerSuspend.getInstance().getBoolean())
                {
                    Util.sleepMs(5000);
                    continue;
                }

                updateProfilerStatus("Waiting for Storage");

                LogBlock block = null;
                
                if(!TrackerLogProcessTimeWindow.getInstance().isInTimeWindow(CRMTime.getCurrentDate()))
                {
                    Debug.PRV.println("Profiler : Tracker log processing is paused during this time window..");
                    block = lc.getNextBlock(ProfilerSettings.getInstance().FETCHING_CHRONOLOGICALLY,LOGS_EXCEPT_TRACKER);
                }
                else
                {
                    Debug.PRV.println("Profiler : Processing all logs");
                    block = lc.getNextBlock(ProfilerSettings.getInstance().FETCHING_CHRONOLOGICALLY,ALL_LOGS);
                }

                // The handler is chosen from the first block's type. Later blocks in this run are
                // fetched for that same type only, so one handler sees one log type.
                int currentType = block.getType();
                ProfilerLogHandler handler = ProfilerLogHandler.getInstance(currentType);
                VArray blockList = new VArray();


                try
                {
                    long startMillisBeforeLoop = CRMTime.getCurrentMillis();


                    // The first block is always processed. The loop continues while the handler
                    // asks for more and the coordinator returns another block, and a null block
                    // ends it.
                    do
                    {
                        // Each block is recorded before processing, so a block whose processing
                        // throws is still acknowledged or retried with the rest.
                        blockList.addElement(block);

                        if(Debug.PR.isEnabled())
                            Debug.PR.println("Process Block " + block.toString());

                        
                        handler.processBlock(block);
                    }
                    while (handler.requestsMore() &&
                           (block = lc.getNextBlock(currentType)) != null);

                    long loopElapsed = CRMTime.getCurrentMillis() - startMillisBeforeLoop;
                    if(Debug.PR.isEnabled())
                        Debug.PR.println("Processed Block(s) for " + Long.toString(loopElapsed) + " ms");
                }
                finally
                {
                    // This also runs when processBlock throws, so the blocks gathered so far are
                    // committed or requeued before the exception leaves the loop. All blocks in
                    // blockList share one outcome.
                    if (handler.commit())
                    {
                        if(Debug.PR.isEnabled())
                            Debug.PR.println("Block updates commited.");

                        lc.done(blockList);
                        addEntriesProcessed(handler.getEntriesProcessed());
                    }
                    else
                    {
                        if(Debug.PR.isEnabled())
                            Debug.PR.println("Block commit failed; retry later.");
                        lc.retryLater(blockList);
                    }
                }

                // The handler is released only after the commit and the acknowledgement or retry
                // no longer need it.
                ProfilerLogHandler.yieldInstance(handler);	

                flushLinkCache();               

                flushDomainCache();             
            }
        }

        /**
         * Starts at 0, so the first pass flushes once the current millisecond value exceeds the
         * limit.
         */
        private long msLastLinkCacheFlush = 0;
        private void flushLinkCache()
        {
            // Minutes are turned into milliseconds, so 15 minutes gives 900000 ms. The setting is
            // read on every pass.
            long msFlushLinkCacheLimit = 60000*LinkCacheTimeoutMinutes.getInstance().getValueNoCache();
            long msNow = CRMTime.getCurrentMillis();
            if (msNow - msLastLinkCacheFlush > msFlushLinkCacheLimit)
            {
                LinkTable.getInstance().flushCache();
                msLastLinkCacheFlush = msNow;
            }
        }

        private long msLastDomainCacheFlush = 0;
        private void flushDomainCache()
        {
            // Same timing rule as the link cache, with its own last-flush time and timeout
            // parameter.
            long msFlushDomainCacheLimit = 60000* DomainCacheTimeoutMinutes.getInstance().getValueNoCache();
            long msNow = CRMTime.getCurrentMillis();
            if (msNow - msLastDomainCacheFlush > msFlushDomainCacheLimit)
            {
                DomainTable.getInstance().flushCache();
                msLastDomainCacheFlush = msNow;
            }
        }
    }
}
