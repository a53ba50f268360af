package com.soltedex.connect.common.db;

/***
 * PH class for table MESSAGE_HISTORY; its rows are keyed by day (ID1 holds the date as yyyymmdd).
 */
public final class PHMessageHistoryRow extends PHRow
{
    /**
     * Ties the row to the MESSAGE_HISTORY table name before the base row is initialised.
     */
    protected void setRowDefaults()
    {
        // Name comes from PHMessageHistoryTable, so row and table share one constant.
        setTableName(PHMessageHistoryTable.tableName);
        initPHRow();
    }
}
