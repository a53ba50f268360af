package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

/**
 * This is the data table class for the Storage table.
 */
public final class StorageTable extends MasterDataTable {
    // ======================================================================
    // =============== BEGIN THE SINGLETON INSTANCE =========================
    // ======================================================================
    public static StorageTable getInstance() {
        return table;
    }

    private StorageTable() {
        super("STORAGE_HISTORY");
    }

    private static StorageTable table = new StorageTable();

    // ======================================================================
    // =============== END THE SINGLETON INSTANCE ===========================
    // ======================================================================
    // ======================================================================
    // =============== BEGIN CUSTOM DATA ACCESS METHODS =====================
    // ======================================================================
    @Override
    public DataRow getRowByName(String name) {
        // The name is normalised the same way setName stores it, so Windows-style paths still
        // match.
        DataSelect ds = new DataSelect("NAME = ?");
        ds.addParam(StorageRow.getInternalFileName(name));
        return getRow(ds);
    }

    public long countUnprocessedByPrefix(String prefix) {
        // 30 and 40 are PROCESSED and BAD in StorageRow; any other status counts as unprocessed.
        String where = "STATUS_CODE not in (30, 40) "+
        			" and PREFIX = ?";
        DataSelect ds = new DataSelect(where);
        ds.addParam(prefix);
        return getCount(ds);
    }
	// Return number of unprocessed storage rows of the types that must be flushed
	public long countUnflushed() {
        // Types that must drain before a flush completes; 3 (tracker logs), 7 (conversion logs), 6
        // (errors) and 8 (syslogs) do not block a flush.
        String where = "STATUS_CODE not in (30, 40) "+
        " and STORAGE_TYPE_CODE in (1, 2, 4, 5, 9, 10, 11, 12, 13)";
        DataSelect ds = new DataSelect(where);
        return getCount(ds);
    }

	public long countUnflushedTest() {
        // This list differs from countUnflushed: it adds 3 and 7 and drops 13.
        String where = "STATUS_CODE not in (30, 40) "+
        " and STORAGE_TYPE_CODE in (1, 2, 4, 5, 3, 9, 7, 10, 11, 12)";
        DataSelect ds = new DataSelect(where);
        return getCount(ds);
    }

    /**
     * Return breakdown of all unprocessed storage rows.
     */
    public GroupingResult getUnprocessedBreakdown() {
        DataGrouping dg = new DataGrouping("STORAGE_TYPE_CODE");
        // Counts unprocessed rows of every storage type, grouped by type code.
        dg.setWhere("STATUS_CODE not in(30, 40) ");
        return getGrouping(dg);
    }

	/**
	 * Sums the processed entries of the composer sync storage rows whose prefix
	 * starts with the given instance id.
	 */
	public long getNumEmailsSentByInstance(long instanceId) {
		long numEntriesProcessed = 0;
		// Type 1 is COMPOSER_SYNC in StorageRow.
		String where = "STORAGE_TYPE_CODE = 1 and PREFIX like ?";
		DataSelect ds = new DataSelect(where);
		// The prefix pattern is "<instanceId>#%", so instance 5 matches "5#..." but not "51#...".
		// The result is 0 when no rows match.
		String sInstanceId = "" + instanceId + "#%";
		ds.addParam(sInstanceId);
		VArray rows = getRows(ds);
		for (int i = 0; i < rows.size(); i++) {
			StorageRow storageRow =
				(StorageRow) rows.elementAt(i);
			numEntriesProcessed += storageRow.getNumEntries();
		}
		return numEntriesProcessed;
	}
    // ======================================================================
    // =============== END CUSTOM DATA ACCESS METHODS =======================
    // ======================================================================
}
