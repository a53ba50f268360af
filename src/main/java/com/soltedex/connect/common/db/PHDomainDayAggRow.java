package com.soltedex.connect.common.db;

/***
 * PH class for table DOMAIN_DAY_AGG; its rows are keyed by day (ID1 holds the date as yyyymmdd).
 */
public final class PHDomainDayAggRow extends PHRow
{
    /**
     * Ties the row to the DOMAIN_DAY_AGG table name before the base row is initialised.
     */
    protected void setRowDefaults()
    {
        // Name comes from PHDomainDayAggTable, so row and table share one constant.
        setTableName(PHDomainDayAggTable.tableName);
        initPHRow();
    }
}
