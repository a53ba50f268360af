package com.soltedex.connect.common.db;

/***
 * PH class for table LINK_MASTER; its rows are keyed by day (ID1 holds the date as yyyymmdd).
 */
public final class PHLinkMasterRow extends PHRow
{
    /**
     * Ties the row to the LINK_MASTER table name before the base row is initialised.
     */
    protected void setRowDefaults()
    {
        // Name taken from PHLinkMasterTable, keeping row and table on one name.
        setTableName(PHLinkMasterTable.tableName);
        initPHRow();
    }
}
