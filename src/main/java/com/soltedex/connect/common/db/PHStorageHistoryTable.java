/*
 * Exposes purge-history operations for the STORAGE_HISTORY table through one shared instance,
 * keying each row by a single day number. Each Date overload converts its argument with
 * getLongDate and hands the result to the long overload. The long overload passes the table name
 * as the first key to the inherited PHTable methods.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

import java.util.Calendar;
import java.util.Date;

public class PHStorageHistoryTable extends PHTable
{
	/**
	 * Built during class initialization, before tableName below is assigned. The constructor never
	 * reads tableName, so that order has no effect.
	 */
	private static PHStorageHistoryTable table = new PHStorageHistoryTable();
	public static PHStorageHistoryTable getInstance()
	{
		return table;
	}

	private PHStorageHistoryTable()
	{
		super();
	}

	protected static String tableName = "STORAGE_HISTORY";

	public PHStorageHistoryRow createRow(Date ymd)
	{
		return createRow(getLongDate(ymd));
	}
	public PHStorageHistoryRow createRow(long ymd)
	{
		return (PHStorageHistoryRow)createRow(tableName, ymd);
	}

	public PHStorageHistoryRow getRow(long ymd)
	{
		return (PHStorageHistoryRow)getRow(tableName, ymd);
	}

	public PHStorageHistoryRow getRow(Date ymd)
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
	 * Packs a date as year*10000 + (month+1)*100 + day. Calendar.MONTH is zero-based, hence the
	 * +1. The fields are read in the default time zone.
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
