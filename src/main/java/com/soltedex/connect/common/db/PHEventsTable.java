/*
 * Provides one shared accessor for rows keyed by an event ID and a day number of the form
 * yyyymmdd, reached through getInstance. Each Date overload converts the day with getLongDate and
 * then calls its long overload. That overload passes tableName and both keys to the inherited
 * PHTable call and casts any row result to PHEventsRow.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

import java.util.Calendar;
import java.util.Date;

/***
 * PH class for table EVENTS
 */
public class PHEventsTable extends PHTable
{
   private static PHEventsTable table = new PHEventsTable();

   public static PHEventsTable getInstance()
   {
       return table;
   }
   
   private PHEventsTable()
   {
   }
   
   protected static String tableName = "EVENTS";

   public PHEventsRow createRow(long eventID, long ymd)
    {
       return (PHEventsRow)createRow(tableName, eventID, ymd);
    }

   public PHEventsRow createRow(long eventID, Date ymd)
    {
       return createRow(eventID, getLongDate(ymd));
    }
 
    public PHEventsRow getRow(long eventID, long ymd)
    {
        return (PHEventsRow) getRow(tableName, eventID, ymd);
    }

    public PHEventsRow getRow(long eventID, Date ymd)
    {
        return getRow(eventID, getLongDate(ymd));
    }
    
    /**
     * Counts by both event ID and day, not by the day alone.
     */
    public long getDailyPurgeCount(long eventID, long ymd)
    {
        return getPurgeCount(tableName, eventID, ymd);
    }
            
    public long getDailyPurgeCount(long eventID, Date ymd)
    {
        return getDailyPurgeCount(eventID, getLongDate(ymd));
    }
    
    public VArray getInProcessRows()
    {
        return getInProcessRows(tableName);
    }
    
    /**
     * Packs the day in the default time zone as year * 10000 + (month index + 1) * 100 + day, so
     * month index 11 with day 31 adds 1200 + 31. Because the low digits come before the year
     * digits, numeric order matches date order. Passing a null Date fails inside setTime.
     */
    private long getLongDate(Date ymd)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(ymd);
        return (cal.get(Calendar.YEAR) * 10000) + 
               ((cal.get(Calendar.MONTH) + 1) * 100) +
               (cal.get(Calendar.DAY_OF_MONTH));
    }
}
