package com.soltedex.connect.server.logger;

import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.profiler.ProfilerLogCheckInterval;
import com.soltedex.connect.server.storage.StorageManager;

// Singleton class
public class LogCoordinator extends LogStorageManager {

    private static LogCoordinator instance = null;

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls never build two.
     */
    public static synchronized LogCoordinator getInstance() {
        if (instance == null) {
            instance = new LogCoordinator();
        }
        return instance;
    }

    private LogCoordinator() {
        super(false);
        Debug.LG.println("LogCoordinator() constructor for Profiler.");
    }

    /** Gets the log storage block that should be processed next.
     *  Sleeps for the profiler log check interval and retries until a block
     *  is available.
     */
    public LogBlock getNextBlock(boolean chronological, int[] logTypes) {
        LogBlock block;

        while (true) {
            block = fetchNextBlock(chronological, logTypes);
            if (block != null) {
                Debug.kcassert(!block.isProcessed());
                Debug.LG.println("LogCoordinator: Block fetched: " + block);
                return block;
            }

            Debug.LG.println("Logcoordinator : Profiler is sleeping for "
                    + ProfilerLogCheckInterval.getInstance().getMillis() / 1000
                    + " seconds.");

            Util.sleepMs(ProfilerLogCheckInterval.getInstance().getMillis());
        }
    }

    /**
     * Unlike the other overload, this returns null at once when no block is ready.
     */
    public LogBlock getNextBlock(int logType) {

        LogBlock block = fetchNextBlock(logType);
        if (block != null) {
            Debug.kcassert(!block.isProcessed());
            Debug.LG.println("LogCoordinator: Block fetched: " + block);
        }
        return block;

    }

    /** Marks a log block as all done -- all the entries in it have been processed
     *
     */
    synchronized public void done(LogBlock block) {
        Debug.LG.println("LogCoordinator: Block done: " + block);

        // Finished blocks have their storage removed, so they are not fetched again.
        StorageManager sm = getStorageManager(block.getType());
        sm.removeStorage(block.getStorage());
    }

    /** Marks a log block as aborted and needing to be retried later
     *
     */
    synchronized public void retryLater(LogBlock block) {
        Debug.LG.println("LogCoordinator: Block aborted: " + block);

        // Aborted blocks are unfetched, which puts their storage back to be fetched again.
        StorageManager sm = getStorageManager(block.getType());
        sm.unfetchStorage(block.getStorage());
    }

    /** Marks a vector of log blocks as all done -- all the entries in them have been processed
     *
     */
    synchronized public void done(VArray blocks) {
        for (int i = 0; i < blocks.size(); i++) {
            done((LogBlock) blocks.elementAt(i));
        }
    }

    /** Marks a vector of log blocks as aborted and needing to be retried later
     *
     */
    synchronized public void retryLater(VArray blocks) {
        for (int i = 0; i < blocks.size(); i++) {
            retryLater((LogBlock) blocks.elementAt(i));
        }
    }

}
