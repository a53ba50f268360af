/*
 * Holds the flush coordination flags used by SystemSync: whether a flush is required, whether it
 * has completed, and the deployment id the row belongs to. SystemSync sets the required flag on
 * pause, sets the complete flag once no unflushed storage remains, and clears both on resume.
 */
package com.soltedex.connect.common.db;

/**
 * This is the table row class for the System_Sync table.
 *
 */
public final class SystemSyncRow extends DataRow {
    // ======================================================================
    // =============== BEGIN DATA ROW METHODS ===============================
    // ======================================================================
    @Override
    protected void setRowDefaults() {
        // A newly created row has both flags off, so creating it does not put the system into a
        // flush.
        setSyncRequired(false);
        setSyncComplete(false);
    }
    // ======================================================================
    // =============== END DATA ROW METHODS =================================
    // ======================================================================
    // ======================================================================
    // =============== BEGIN GETTERS/SETTERS ================================
    // ======================================================================
    public boolean isSyncRequired() {
        // When this is true, SystemSync.isFlushing reports true and SystemSync.execute keeps
        // looping.
        return getIndicator("require_sync_ind");
    }

    public void setSyncRequired(boolean flag) {
        setIndicator("require_sync_ind", flag);
    }

    public boolean isSyncComplete() {
        // SystemSync.execute sets this flag once StorageTable.countUnflushed returns zero, and the
        // syncedResume methods clear it.
        return getIndicator("synced_ind");
    }

    public void setSyncComplete(boolean flag) {
        setIndicator("synced_ind", flag);
    }

    /** The deployment this sync row belongs to.
     */
    public void setActiveDeployment(long selectedActiveDeployment) {
    	// The per-deployment methods in SystemSync pass a deployment id to
    	// SystemSyncTable.getTheRow, and this column holds that id.
    	setLong("ACTIVE_DEPLOYMENT", selectedActiveDeployment);
    }
    public long getActiveDeployment() {
    	return getLong("ACTIVE_DEPLOYMENT");
    }
    // ======================================================================
    // =============== END GETTERS/SETTERS ==================================
    // ======================================================================
}
