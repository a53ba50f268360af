package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

import java.util.Calendar;
import java.util.Date;

/***
 * PH class for table MSG_SEG_LINK_DEMO_AGG
 */
public class PHMsgSegLinkDemoAggTable extends PHTable
{
   /**
    * One shared instance; rows are keyed by a date in YYYYMMDD form.
    */
   private static PHMsgSegLinkDemoAggTable table = new PHMsgSegLinkDemoAggTable();

   public static PHMsgSegLinkDemoAggTable getInstance()
   {
       return table;
   }
   
   private PHMsgSegLinkDemoAggTable()
   {
   }
   
   /**
    * Passed to every base-class call so rows and counts stay scoped to this table.
    */
   protected static String tableName = "MSG_SEG_LINK_DEMO_AGG";

   // Create a row, given the date
   public PHMsgSegLinkDemoAggRow createRow(Date ymd)
    {
       // Time of day is dropped, so every moment of one date maps to the same key.
       return createRow(getLongDate(ymd));
    }
    
   // Create a row, given the long date
    public PHMsgSegLinkDemoAggRow createRow(long ymd)
    {
       // The cast holds only if the base class builds a PHMsgSegLinkDemoAggRow for this table
       // name.
       return (PHMsgSegLinkDemoAggRow)createRow(tableName, ymd);
    }
    
    // Get a row, given the long date
    public PHMsgSegLinkDemoAggRow getRow(long ymd)
    {
        return (PHMsgSegLinkDemoAggRow)getRow(tableName, ymd);
    }

    // Get a row, given the date
    public PHMsgSegLinkDemoAggRow getRow(Date ymd)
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
        // Calendar months start at 0, hence the +1; 3 July 2024 gives 20240703, read in the
        // default time zone.
        return (cal.get(Calendar.YEAR) * 10000) + 
               ((cal.get(Calendar.MONTH) + 1) * 100) +
               (cal.get(Calendar.DAY_OF_MONTH));
    }
}
