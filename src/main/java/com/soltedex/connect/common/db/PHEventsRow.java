package com.soltedex.connect.common.db;

/***
 * PH class for table EVENTS; its rows are keyed by event (ID1) and day (ID2, yyyymmdd).
 */
public final class PHEventsRow extends PHRow
{
    /**
     * Ties the row to the EVENTS table name before the base row is initialised.
     */
    protected void setRowDefaults()
    {
        // Name taken from PHEventsTable, keeping row and table on one name.
        setTableName(PHEventsTable.tableName);
        initPHRow();
    }
}
