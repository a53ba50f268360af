package com.soltedex.connect.common.db;

/***
 * PH class for table MSG_SEG_LINK_DEMO_AGG; its rows are keyed by day (ID1 holds the date as yyyymmdd).
 */
public final class PHMsgSegLinkDemoAggRow extends PHRow
{
    /**
     * Ties the row to the MSG_SEG_LINK_DEMO_AGG table name before the base row is initialised.
     */
    protected void setRowDefaults()
    {
        // Name comes from PHMsgSegLinkDemoAggTable, so row and table share one constant.
        setTableName(PHMsgSegLinkDemoAggTable.tableName);
        initPHRow();
    }
}
