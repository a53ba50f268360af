package com.soltedex.connect.common.db;

/***
 * PH class for table MSG_DEMO_SEG_AGG; its rows are keyed by day (ID1 holds the date as yyyymmdd).
 */
public final class PHMsgDemoSegAggRow extends PHRow
{
    /**
     * Ties the row to the MSG_DEMO_SEG_AGG table name before the base row is initialised.
     */
    protected void setRowDefaults()
    {
        // Name comes from PHMsgDemoSegAggTable, so row and table share one constant.
        setTableName(PHMsgDemoSegAggTable.tableName);
        initPHRow();
    }
}
