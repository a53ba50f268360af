package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

import java.util.Calendar;
import java.util.Date;

/**
 *  This class holds all the "clicks" from resources
 */
public class PHClickHistoryTable extends PHTable
{
    private static PHClickHistoryTable table = new PHClickHistoryTable();
    public static PHClickHistoryTable getInstance()
    {
        return table;
    }

    private PHClickHistoryTable()
    {
        super();
    }
    
    /**
     * This table name is passed to every PHTable call.
     */
    protected static String tableName = "CLICK_HISTORY";
    
    /**
     * Create a PHClickHistoryRow, NOTE: this just gives you a row,
     * it does NOT update the table.  It is up to the person calling
     * this method to make sure that the row gets updated in the table.
     * In other words you have to call insert()!
     */
    public PHClickHistoryRow createRow(Date ymd)
    {
        return createRow(getLongDate(ymd));
    }
    

    /**
     * Create a PHClickHistoryRow, NOTE: this just gives you a row,
     * it does NOT update the table.  It is up to the person calling
     * this method to make sure that the row gets updated in the table.
     * In other words you have to call insert()!
     */
    public PHClickHistoryRow createRow(long ymd)
    {
        // Returns an unsaved row; the caller must insert() it.
        return (PHClickHistoryRow) createRow(tableName, ymd);
    }

    /**
     * Get a PHClickHistoryRow for the given ymd
     */
    public PHClickHistoryRow getRow(long ymd)
    {
        return (PHClickHistoryRow) getRow(tableName, ymd);
    }
    

    /**
     * Get a PHClickHistoryRow for the given ymd
     */
    public PHClickHistoryRow getRow(Date ymd)
    {
        return getRow(getLongDate(ymd));
    }

    /**
     * Get the number of rows to delete/archive in the underlying history table.
     * This number includes only the rows 'ready-for-archive', meaning that the ymd loaded
     * has 0 'in-process' rows for every resource.
     */
    public long getDailyPurgeCount(long ymd)
    {
        // Counts only rows where the whole day has no in-process rows for any resource.
        return getPurgeCount(tableName, ymd);
    }

    /**
     * Get the number of rows to delete/archive in the underlying history table.
     * This number includes only the rows 'ready-for-archive', meaning that the ymd loaded
     * has 0 'in-process' rows for every resource.
     */
    public long getDailyPurgeCount(Date ymd)
    {
        return getDailyPurgeCount(getLongDate(ymd));
    }

    /**
     * returns an array of rows (which will be the per-ymd rows) in NEED_PROCESSING status.
     */
    public VArray getInProcessRows()
    {
        return getInProcessRows(tableName);
    }
    
    /**
     * Encodes the date as a yyyymmdd number in the default time zone, e.g. 15 Mar 2004 gives
     * 2004*10000 + 3*100 + 15 = 20040315.
     */
    private long getLongDate(Date ymd)
    {
	    Calendar cal = Calendar.getInstance();
	    cal.setTime(ymd);
	    // MONTH is zero-based, so 1 is added before scaling.
	    return cal.get(Calendar.YEAR) * 10000
					+ (cal.get(Calendar.MONTH) + 1) * 100
					+ cal.get(Calendar.DATE);
    }
    
}
