package com.solritra.common.lib;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The application's clock and its date arithmetic. Dates are cut and shifted in the local time
 * zone of the VM.
 */
public class CRMTime
{
	private static final String DATE_STRING_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String RFC822_FORMAT = "EEE, dd MMM yyyy HH:mm:ss Z";

	/**
	 * @return the current time in milliseconds since 1970
	 */
	public static long getCurrentMillis()
	{
		return System.currentTimeMillis();
	}

	/**
	 * @return the current time
	 */
	public static Date getCurrentDate()
	{
		return new Date(getCurrentMillis());
	}

	/**
	 * @return the current time as RFC 822 mail headers write it, for example
	 *         "Tue, 05 Mar 2024 14:03:09 +0100"
	 */
	public static String getCurrentRfc822Date()
	{
		// Locale.US keeps day and month names in English whatever the default locale; a new
		// SimpleDateFormat each call, as instances must not be shared between threads.
		return new SimpleDateFormat(RFC822_FORMAT, Locale.US).format(getCurrentDate());
	}

	/**
	 * @return the date as "yyyy-MM-dd HH:mm:ss"
	 */
	public static String getDateString(Date date)
	{
		return new SimpleDateFormat(DATE_STRING_FORMAT).format(date);
	}

	/**
	 * @return the time (milliseconds since 1970) as "yyyy-MM-dd HH:mm:ss"
	 */
	public static String getDateString(long millis)
	{
		return getDateString(new Date(millis));
	}

	/**
	 * Reads a date written in the given format.
	 *
	 * @param value the date text
	 * @param format a SimpleDateFormat pattern, for example "yyyy-MM-dd"
	 * @throws ParseException if the start of the text does not match the format
	 */
	public static Date getDateFormated(String value, String format) throws ParseException
	{
		// SimpleDateFormat is lenient by default, so an out-of-range field rolls over: day 31 in a
		// 30-day month becomes the 1st of the next month.
		return new SimpleDateFormat(format).parse(value);
	}

	/**
	 * @return the month of the calendar counted from 1 (January) to 12
	 */
	public static int getCalenderMonth(Calendar calendar)
	{
		// Calendar.MONTH counts from 0.
		return calendar.get(Calendar.MONTH) + 1;
	}

	/**
	 * @return the time between the two dates in milliseconds, whichever comes first
	 */
	public static long getRealElapsed(Date from, Date to)
	{
		return getRealElapsed(from.getTime(), to.getTime());
	}

	/**
	 * @return the time between the two times in milliseconds, whichever comes first
	 */
	public static long getRealElapsed(long msFrom, long msTo)
	{
		return Math.abs(msTo - msFrom);
	}

	/**
	 * Moves a date by whole calendar days, keeping the time of day across daylight saving
	 * changes; a negative count moves it back.
	 */
	public static Date addDaysToDate(Date date, int days)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar.DATE adds calendar days, so across a daylight saving change the result is 23 or
		// 25 hours away rather than 24.
		cal.add(Calendar.DATE, days);
		return cal.getTime();
	}

	/**
	 * Moves a date by minutes; a negative count moves it back.
	 */
	public static Date addMinutesToDate(Date date, int minutes)
	{
		// 60000L makes the product a long; in int, more than 35791 minutes would overflow.
		return new Date(date.getTime() + minutes * 60000L);
	}

	/**
	 * @return the later of the two dates
	 */
	public static Date max(Date date1, Date date2)
	{
		return date1.after(date2) ? date1 : date2;
	}

	/**
	 * @return the date with its milliseconds cut off
	 */
	public static Date truncToSeconds(Date date)
	{
		// floorMod cuts times before 1970 toward the earlier second: -1500 ms gives -2000, where %
		// would give -1000.
		return new Date(date.getTime() - Math.floorMod(date.getTime(), 1000L));
	}

	/**
	 * @return midnight at the start of the date's day
	 */
	public static Date truncToDay(Date date)
	{
		return startOfDay(date).getTime();
	}

	/**
	 * @return midnight at the start of the date's week; the week starts on the first day of the
	 *         week of the default locale (Sunday in the US)
	 */
	public static Date truncToWeek(Date date)
	{
		Calendar cal = startOfDay(date);
		// Adding 7 keeps the difference non-negative: with Monday first, a Sunday gives (1 - 2 +
		// 7) % 7 = 6 days back.
		int daysIntoWeek = (cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek() + 7) % 7;
		cal.add(Calendar.DATE, -daysIntoWeek);
		return cal.getTime();
	}

	/**
	 * @return midnight at the start of the first day of the date's month
	 */
	public static Date truncToMonth(Date date)
	{
		Calendar cal = startOfDay(date);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return cal.getTime();
	}

	private static Calendar startOfDay(Date date)
	{
		// Uses the VM's default time zone, so the day starts at local midnight.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}
}
