/*
 * Provides one shared accessor for rows keyed by a severity and a day number of the form yyyymmdd,
 * reached through getInstance. Each Date overload converts the day with getLongDate and then calls
 * its long overload. That overload passes tableName and both keys to the inherited PHTable call
 * and casts any row result to PHErrorHistoryRow.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

import java.util.Calendar;
import java.util.Date;

/***
 * PH class for table ERROR_HISTORY
 */
public class PHErrorHistoryTable extends PHTable
{
   private static PHErrorHistoryTable table = new PHErrorHistoryTable();

   public static PHErrorHistoryTable getInstance()
   {
       return table;
   }
   
   private PHErrorHistoryTable()
   {
   }
   
   protected static String tableName = "ERROR_HISTORY";

   public PHErrorHistoryRow createRow(long severity, long ymd)
    {
       return (PHErrorHistoryRow)createRow(tableName, severity, ymd);
    }

    public PHErrorHistoryRow createRow(long severity, Date ymd)
    {
       return createRow(severity, getLongDate(ymd));
    }

    public PHErrorHistoryRow getRow(long severity, long ymd)
    {
        return (PHErrorHistoryRow) getRow(tableName, severity, ymd);
    }

    public PHErrorHistoryRow getRow(long severity, Date ymd)
    {
        return getRow(severity, getLongDate(ymd));
    }

    public long getDailyPurgeCount(long severity, long ymd)
    {
        return getPurgeCount(tableName, severity, ymd);
    }

    public long getDailyPurgeCount(long severity, Date ymd)
    {
        return getDailyPurgeCount(severity, getLongDate(ymd));
    }

    public VArray getInProcessRows()
    {
        return getInProcessRows(tableName);
    }

    /**
     * Packs the day as year * 10000 + month * 100 + day. Calendar.getInstance uses the default
     * time zone, so the same instant can land on a different day on another host. MONTH counts
     * from zero, hence the + 1: month index 2 with day 15 adds 300 + 15. A null Date fails inside
     * setTime.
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
