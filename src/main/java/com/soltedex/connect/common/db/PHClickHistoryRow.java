package com.soltedex.connect.common.db;

/***
 * PH class for table CLICK_HISTORY; its rows are keyed by day (ID1 holds the date as yyyymmdd).
 */
public final class PHClickHistoryRow extends PHRow
{
    /**
     * Ties the row to the CLICK_HISTORY table name before the base row is initialised.
     */
    protected void setRowDefaults()
    {
        // Uses the table class's own name constant, so row and table read one name.
        setTableName(PHClickHistoryTable.tableName);
        initPHRow();
    }
}
