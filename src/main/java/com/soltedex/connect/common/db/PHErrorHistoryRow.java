package com.soltedex.connect.common.db;

/***
 * PH class for table ERROR_HISTORY; its rows are keyed by severity (ID1) and day (ID2, as
 * yyyymmdd).
 */
public final class PHErrorHistoryRow extends PHRow
{
    /**
     * Ties the row to the ERROR_HISTORY table name before the base row is initialised.
     */
    protected void setRowDefaults()
    {
        setTableName(PHErrorHistoryTable.tableName);
        initPHRow();
    }

    /**
     * ID1 holds the severity; the cast keeps the low 32 bits of the stored long.
     */
    public int getSeverity() { return (int) getID1(); }

    /**
     * The lowest error ID of ERROR_MASTER with this row's severity; 0 when there is none.
     */
    public long getMinErrorID() { return getErrorID("ERROR_ID"); }

    /**
     * The highest error ID of ERROR_MASTER with this row's severity; 0 when there is none.
     */
    public long getMaxErrorID() { return getErrorID("ERROR_ID desc"); }

    private long getErrorID(String order)
    {
        DataSelect ds = new DataSelect("SEVERITY_CODE = ?");
        ds.addParam(getSeverity());
        // Sorting by ERROR_ID ascending or descending and taking the first row gives the min or
        // max.
        ds.setOrder(order);
        ErrorRow row = (ErrorRow) ErrorTable.getInstance().getRow(ds);
        return (row == null ? 0 : row.getID());
    }
}
