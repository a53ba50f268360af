package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

import java.util.Calendar;
import java.util.Date;

/**
 * One shared instance per table; rows are created and looked up by a date key in YYYYMMDD form.
 */
public class PHCustAttributesHistoryTable extends PHTable
{
   private static final long serialVersionUID = -4334183856557824066L;
   private static PHCustAttributesHistoryTable table = new PHCustAttributesHistoryTable();

   public static PHCustAttributesHistoryTable getInstance()
   {
       return table;
   }
   
   private PHCustAttributesHistoryTable()
   {
   }
   
   /**
    * Passed to every base-class call so rows and counts are scoped to this table.
    */
   protected static String tableName = "CUST_ATTRIBUTES_HISTORY";

   // Create a row, given the date
   public PHCustAttributesHistoryRow createRow(Date ymd)
    {
       // The date is reduced to a day, so any time of day on the same date maps to the same row
       // key.
       return createRow(getLongDate(ymd));
    }
    
   // Create a row, given the long date
    public PHCustAttributesHistoryRow createRow(long ymd)
    {
       // The cast holds only if the base class builds a PHCustAttributesHistoryRow for this table
       // name.
       return (PHCustAttributesHistoryRow)createRow(tableName, ymd);
    }
    
    // Get a row, given the long date
    public PHCustAttributesHistoryRow getRow(long ymd)
    {
        return (PHCustAttributesHistoryRow)getRow(tableName, ymd);
    }

    // Get a row, given the date
    public PHCustAttributesHistoryRow getRow(Date ymd)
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
        // Calendar months start at 0, hence the +1; for example 7 March 2024 gives 2024*10000 +
        // 3*100 + 7 = 20240307, read in the default time zone.
        return (cal.get(Calendar.YEAR) * 10000) + 
               ((cal.get(Calendar.MONTH) + 1) * 100) +
               (cal.get(Calendar.DAY_OF_MONTH));
    }
}
