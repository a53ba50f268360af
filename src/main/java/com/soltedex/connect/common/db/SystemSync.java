package com.soltedex.connect.common.db;

import com.solritra.common.lib.Util;
import com.solritra.common.logging.Log;
import com.soltedex.connect.server.cm.ConversationManager;
import com.soltedex.connect.server.lib.CRMThread;

/**
 * This class contains static methods used to determine if the system is in the
 * middle of a flush.
 *
 */
public final class SystemSync {
    public static final long FLUSH_COMPLETE = 0L;
    public static final long FLUSH_DISABLE = -1L;

    /**
     * Get the due count for the flushing system
     * @return zero for complete; -1 for disable; otherwise the due count
     */
    public static long getFlushStatus(long selectedActiveDeploymentId) {
        if (isFlushing(selectedActiveDeploymentId)) {
            if (isSyncComplete(selectedActiveDeploymentId))
                return FLUSH_COMPLETE;
            else
                return getUnprocessedStorageCount();
        }
        else {
        	return FLUSH_DISABLE;
        }
    }

    /**
     * Executes the system flush process, waiting until the flush is no longer required.
     * RETURNS: true if a sync was executed, false otherwise
     */
    public static boolean execute() {
        // Blocks the calling thread until the sync is cleared elsewhere through syncedResume,
        // polling about every 6 seconds.
        if (! isSyncRequired()) {
            return false;
        }
        // The flushing flag is set before waiting so conversations stop feeding new storage. If an
        // exception escapes the loop, the flag stays set.
        ConversationManager.setFlushing(true);
        while (isSyncRequired()) {
            if (! isSyncComplete()) {
                updateStatus("System Flush: checking storage...");
                Util.sleepMs(1000);
                long cUnprocessedStorage = getUnprocessedStorageCount();
                if (cUnprocessedStorage > 0) {
                    updateStatus("System Flush: waiting for "+cUnprocessedStorage+ " storage files");
                }
                else {
                    // Completion is recorded once the unflushed count reaches 0; the wait then
                    // continues until another caller clears the requirement.
                    setSyncComplete(true);
                    updateStatus("System Flush: all storage is processed");
                    Log.println("System Flush: complete");
                }
            }
            else {
                updateStatus("System Flush: complete");
            }
            Util.sleepMs(5000);
        }
        ConversationManager.setFlushing(false);
        return true;
    }

    /** Updates CRMThread status and the status displayed by
     * ConversationManager.
     */
    private static void updateStatus(String message) {
        // The caller must be running on a CRMThread.
        CRMThread.current().updateStatus(message);
        ConversationManager.updateCMStatus(message);
    }

    // ======================================================================
    // ========== BEGIN METHODS THAT TELL WHETHER SYSTEM IS SYNCING =========
    // ======================================================================
    /**
     * Initiates a synchronized pause.
     */
    public final static void syncedPause() {
        // The update is written only when the flag changes, so repeated pauses do not rewrite the
        // row.
        SystemSyncRow row = SystemSyncTable.getTheRow();
        if (! row.isSyncRequired()) {
            row.setSyncRequired(true);
            row.update();
        }
    }

    /**
     * Initiates a per-deployment synchronized pause.
     */
    public final static void syncedPause(long selectedActiveDeploymentId) {
        SystemSyncRow row = SystemSyncTable.getTheRow(selectedActiveDeploymentId);
        if (! row.isSyncRequired()) {
            row.setSyncRequired(true);
            row.update();
        }
    }

    /**
     * Called after synced pause() to let the system resume normal activity.
     */
    public final synchronized static void syncedResume() {
        // Clearing both flags lets a later pause start fresh with sync not yet complete.
        SystemSyncRow row = SystemSyncTable.getTheRow();
        row.setSyncRequired(false);
        row.setSyncComplete(false);
        row.update();
    }

    /**
     * Per-deployment version of above.
     */
    public final synchronized static void syncedResume(long selectedActiveDeploymentId) {
        SystemSyncRow row = SystemSyncTable.getTheRow(selectedActiveDeploymentId);
    	row.setSyncRequired(false);
    	row.setSyncComplete(false);
    	row.update();
    }

    /**
     * Tells whether the system is in the process of being flushed.
     */
    public final static boolean isFlushing() {
        SystemSyncRow row = SystemSyncTable.getTheRow();
        return row.isSyncRequired();
    }

    /**
     * Per-deployment version of above.
     */
    public final static boolean isFlushing(long selectedActiveDeploymentId) {
        SystemSyncRow row = SystemSyncTable.getTheRow(selectedActiveDeploymentId);
        return row.isSyncRequired();
    }

    /**
     * This is an alias of isFlushing.
     */
    public final static boolean isSyncRequired() {
        return isFlushing();
    }

    public final static boolean isSyncComplete() {
        SystemSyncRow row = SystemSyncTable.getTheRow();
        return row.isSyncComplete();
    }

    public final static boolean isSyncComplete(long selectedActiveDeploymentId) {
        SystemSyncRow row = SystemSyncTable.getTheRow(selectedActiveDeploymentId);
        return row.isSyncComplete();
    }

    /**
     * Writes the completion flag on the global row only.
     */
    private final static void setSyncComplete(boolean complete) {
        SystemSyncRow row = SystemSyncTable.getTheRow();
        row.setSyncComplete(complete);
        row.update();
    }

    public static long getUnprocessedStorageCount() {
        return StorageTable.getInstance().countUnflushed();
    }
    // ======================================================================
    // ========== END METHODS THAT TELL WHETHER SYSTEM IS SYNCING ===========
    // ======================================================================
}
