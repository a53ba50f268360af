package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

import java.util.Calendar;
import java.util.Date;

/***
 * PH class for table MESSAGE_HISTORY
 */
public class PHMessageHistoryTable extends PHTable
{
   /**
    * One shared instance; rows are keyed by a date in YYYYMMDD form.
    */
   private static PHMessageHistoryTable table = new PHMessageHistoryTable();

   public static PHMessageHistoryTable getInstance()
   {
       return table;
   }
   
   private PHMessageHistoryTable()
   {
   }
   
   /**
    * Passed to every base-class call so rows and counts stay scoped to this table.
    */
   protected static String tableName = "MESSAGE_HISTORY";

   // Create a row, given the date
   public PHMessageHistoryRow createRow(Date ymd)
    {
       // Time of day is dropped, so every moment of one date maps to the same key.
       return createRow(getLongDate(ymd));
    }
    
   // Create a row, given the long date
    public PHMessageHistoryRow createRow(long ymd)
    {
       // The cast holds only if the base class builds a PHMessageHistoryRow for this table name.
       return (PHMessageHistoryRow)createRow(tableName, ymd);
    }
    
    // Get a row, given the long date
    public PHMessageHistoryRow getRow(long ymd)
    {
        return (PHMessageHistoryRow)getRow(tableName, ymd);
    }

    // Get a row, given the date
    public PHMessageHistoryRow getRow(Date ymd)
    {
        return getRow(getLongDate(ymd));
    }
    
    // Get a count of rows, given the long date
    public long getDailyPurgeCount(long ymd)
    {
        return getPurgeCount(tableName, ymd);
    }
            
    // Get a count of rows, given the  date
    public long getDailyPurgeCount(Date ymd)
    {
        return getDailyPurgeCount(getLongDate(ymd));
    }
    
    // Get a list of in process rows
    public VArray getInProcessRows()
    {
        return getInProcessRows(tableName);
    }
    
    // Convert the Java date to our long date format
    private long getLongDate(Date ymd)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(ymd);
        // Calendar months start at 0, hence the +1; 2 April 2024 gives 20240402, read in the
        // default time zone.
        return (cal.get(Calendar.YEAR) * 10000) + 
               ((cal.get(Calendar.MONTH) + 1) * 100) +
               (cal.get(Calendar.DAY_OF_MONTH));
    }
}
