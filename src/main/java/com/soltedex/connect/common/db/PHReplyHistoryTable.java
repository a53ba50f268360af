/*
 * Exposes purge-history operations for the REPLY_HISTORY table through one shared instance, keying
 * each row by a single day number. Each Date overload converts its argument with getLongDate and
 * hands the result to the long overload. The long overload passes the table name as the first key
 * to the inherited PHTable methods.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

import java.util.Calendar;
import java.util.Date;

public class PHReplyHistoryTable extends PHTable
{
	/**
	 * Built during class initialization, before tableName below is assigned. The constructor never
	 * reads tableName, so that order has no effect.
	 */
	private static PHReplyHistoryTable table = new PHReplyHistoryTable();
	public static PHReplyHistoryTable getInstance()
	{
		return table;
	}

	private PHReplyHistoryTable()
	{
		super();
	}

	protected static String tableName = "REPLY_HISTORY";

	public PHReplyHistoryRow createRow(Date ymd)
	{
		return createRow(getLongDate(ymd));
	}
	public PHReplyHistoryRow createRow(long ymd)
	{
		return (PHReplyHistoryRow)createRow(tableName, ymd);
	}

	public PHReplyHistoryRow getRow(long ymd)
	{
		return (PHReplyHistoryRow)getRow(tableName, ymd);
	}

	public PHReplyHistoryRow getRow(Date ymd)
	{
		return getRow(getLongDate(ymd));
	}

	public long getDailyPurgeCount(long ymd)
	{
		return getPurgeCount(tableName, ymd);
	}
	public long getDailyPurgeCount(Date ymd)
	{
		return getDailyPurgeCount(getLongDate(ymd));
	}

	public VArray getInProcessRows()
	{
		return getInProcessRows(tableName);
	}

	/**
	 * Packs a date as year*10000 + (month+1)*100 + day. Calendar months start at 0, so a month
	 * index of 0 becomes 01 in the last four digits. The fields are read in the default time zone.
	 */
	private long getLongDate(Date ymd)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(ymd);

		return ((cal.get(Calendar.YEAR) * 10000) +
				  ((cal.get(Calendar.MONTH) + 1) * 100) +
				  (cal.get(Calendar.DATE)));
	}
}
