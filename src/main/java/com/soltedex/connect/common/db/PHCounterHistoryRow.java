package com.soltedex.connect.common.db;

/***
 * PH class for table COUNTER_HISTORY; its rows are keyed by day (ID1 holds the date as yyyymmdd).
 */
public final class PHCounterHistoryRow extends PHRow
{
    /**
     * Ties the row to the COUNTER_HISTORY table name before the base row is initialised.
     */
    protected void setRowDefaults()
    {
        // Name comes from PHCounterHistoryTable, so row and table share one constant.
        setTableName(PHCounterHistoryTable.tableName);
        initPHRow();
    }
}
