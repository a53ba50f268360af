package com.soltedex.connect.common.db;

/***
 * PH class for table REPLY_HISTORY; its rows are keyed by day (ID1 holds the date as yyyymmdd).
 */
public final class PHReplyHistoryRow extends PHRow
{
    /**
     * Ties the row to the REPLY_HISTORY table name before the base row is initialised.
     */
    protected void setRowDefaults()
    {
        // Name comes from PHReplyHistoryTable, so row and table share one constant.
        setTableName(PHReplyHistoryTable.tableName);
        initPHRow();
    }
}
