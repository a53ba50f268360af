package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

import java.util.Calendar;
import java.util.Date;

/**
 *  This class holds all the counter history from resources
 */
public class PHCounterHistoryTable extends PHTable
{
    private static PHCounterHistoryTable table = new PHCounterHistoryTable();
    public static PHCounterHistoryTable getInstance()
    {
        return table;
    }

    private PHCounterHistoryTable()
    {
        super();
    }

    /**
     * This table name is passed to every PHTable call.
     */
    protected static String tableName = "COUNTER_HISTORY";

    /**
     * Create a PHCounterHistoryRow, NOTE: this just gives you a row,
     * it does NOT update the table.  It is up to the person calling
     * this method to make sure that the row gets updated in the table.
     * In other words you have to call insert()!
     */
    public PHCounterHistoryRow createRow(Date ymd)
    {
        return createRow(getLongDate(ymd));
    }

    
    /**
     * Create a PHCounterHistoryRow, NOTE: this just gives you a row,
     * it does NOT update the table.  It is up to the person calling
     * this method to make sure that the row gets updated in the table.
     * In other words you have to call insert()!
     */
    public PHCounterHistoryRow createRow(long ymd)
    {
        // Returns an unsaved row; the caller must insert() it.
        return (PHCounterHistoryRow) createRow(tableName, ymd);
    }


    /**
     * Get a PHCounterHistoryRow for the given ymd
     */
    public PHCounterHistoryRow getRow(long ymd)
    {
        return (PHCounterHistoryRow) getRow(tableName, ymd);
    }
   

    /**
     * Get a PHCounterHistoryRow for the given ymd
     */
    public PHCounterHistoryRow getRow(Date ymd)
    {
        return getRow(getLongDate(ymd));
    }


    /**
     * Get the number of rows to delete/archive in the underlying history table.
     * This number includes only the rows 'ready-for-archive', meaning that the
     * ymd loaded has 0 'in-process' rows for every resource.
     */
    public long getDailyPurgeCount(long ymd)
    {
        // Counts only rows where the whole day has no in-process rows for any resource.
        return getPurgeCount(tableName, ymd);
    }


    /**
     * Get the number of rows to delete/archive in the underlying history table.
     * This number includes only the rows 'ready-for-archive', meaning that the
     * ymd loaded has 0 'in-process' rows for every resource.
     */
    public long getDailyPurgeCount(Date ymd)
    {
        return getDailyPurgeCount(getLongDate(ymd));
    }


    /**
     * returns an array of rows (which will be the per-ymd rows) 
     * in NEED_PROCESSING status.
     */
    public VArray getInProcessRows()
    {
        return getInProcessRows(tableName);
    }


    /**
     * Encodes the date as a yyyymmdd number in the default time zone, e.g. 1 Dec 1999 gives
     * 1999*10000 + 12*100 + 1 = 19991201.
     */
    private long getLongDate(Date ymd)
    {
	    Calendar cal = Calendar.getInstance();
	    cal.setTime(ymd);
	    // MONTH is zero-based, so 1 is added; this must stay identical to the click history
	    // encoding.
	    return cal.get(Calendar.YEAR) * 10000
					+ (cal.get(Calendar.MONTH) + 1) * 100
					+ cal.get(Calendar.DATE);
    }
}
