package com.soltedex.connect.common.db;

/***
 * PH class for table CUST_MONTH_STATS; its rows are keyed by day (ID1 holds the date as yyyymmdd).
 */
public final class PHCustMonthStatsRow extends PHRow
{
    /**
     * Ties the row to the CUST_MONTH_STATS table name before the base row is initialised.
     */
    protected void setRowDefaults()
    {
        // Name comes from PHCustMonthStatsTable, so row and table share one constant.
        setTableName(PHCustMonthStatsTable.tableName);
        initPHRow();
    }
}
