package com.soltedex.connect.common.db;

/***
 * PH class for table CUST_ATTRIBUTES_HISTORY; its rows are keyed by day (ID1 holds the date as yyyymmdd).
 */
public final class PHCustAttributesHistoryRow extends PHRow
{
    /**
     * Ties the row to the CUST_ATTRIBUTES_HISTORY table name before the base row is initialised.
     */
    protected void setRowDefaults()
    {
        // Name comes from PHCustAttributesHistoryTable, so row and table share one constant.
        setTableName(PHCustAttributesHistoryTable.tableName);
        initPHRow();
    }
}
