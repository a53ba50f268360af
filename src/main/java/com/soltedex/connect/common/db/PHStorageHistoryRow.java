package com.soltedex.connect.common.db;

/***
 * PH class for table STORAGE_HISTORY; its rows are keyed by day (ID1 holds the date as yyyymmdd).
 */
public final class PHStorageHistoryRow extends PHRow
{
    /**
     * Ties the row to the STORAGE_HISTORY table name before the base row is initialised.
     */
    protected void setRowDefaults()
    {
        // Name comes from PHStorageHistoryTable, so row and table share one constant.
        setTableName(PHStorageHistoryTable.tableName);
        initPHRow();
    }
}
