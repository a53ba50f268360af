/*
 * Checks CRMTime's date helpers against calendar values built in the default time zone. It covers
 * cutting to the second, day, month and week, adding days and minutes, elapsed time in either
 * order, and formatting and parsing with fixed patterns. The date helper takes a one-based month,
 * so each expected value reads as written.
 */
package com.solritra.common.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

/**
 * Date cutting, arithmetic, formats and parsing, in the local time zone.
 */
public class CRMTimeTest
{
	private static Date date(int year, int month, int day, int hour, int minute, int second)
	{
		// GregorianCalendar counts months from zero, hence month - 1, and leaves the milliseconds
		// at zero.
		return new GregorianCalendar(year, month - 1, day, hour, minute, second).getTime();
	}

	@Test
	public void truncCutsToTheStartOfTheUnit()
	{
		// The 535 extra milliseconds must disappear under truncToSeconds for the first assertion
		// to hold.
		Date d = new Date(date(2024, 3, 14, 15, 9, 26).getTime() + 535);
		assertEquals(date(2024, 3, 14, 15, 9, 26), CRMTime.truncToSeconds(d));
		assertEquals(date(2024, 3, 14, 0, 0, 0), CRMTime.truncToDay(d));
		assertEquals(date(2024, 3, 1, 0, 0, 0), CRMTime.truncToMonth(d));

		// The first weekday depends on the default locale, so the result is only required to fall
		// on the calendar's first weekday and to lie less than seven days, 604800000 ms, before
		// the input.
		Calendar week = Calendar.getInstance();
		week.setTime(CRMTime.truncToWeek(d));
		assertEquals(week.getFirstDayOfWeek(), week.get(Calendar.DAY_OF_WEEK));
		assertTrue(CRMTime.getRealElapsed(week.getTime(), d) < 7 * 86400000L);
	}

	@Test
	public void addsDaysAndMinutesBothWays()
	{
		Date d = date(2024, 2, 28, 23, 50, 0);
		// Adding two days here crosses the leap day and the month end, so the arithmetic has to
		// follow the calendar rather than a fixed month length.
		assertEquals(date(2024, 3, 1, 23, 50, 0), CRMTime.addDaysToDate(d, 2));
		assertEquals(date(2024, 2, 27, 23, 50, 0), CRMTime.addDaysToDate(d, -1));
		// 15 minutes after 23:50 rolls over into the next day at 00:05.
		assertEquals(date(2024, 2, 29, 0, 5, 0), CRMTime.addMinutesToDate(d, 15));
	}

	@Test
	public void realElapsedIsTheSameInEitherOrder()
	{
		assertEquals(1500L, CRMTime.getRealElapsed(1000L, 2500L));
		assertEquals(1500L, CRMTime.getRealElapsed(new Date(2500L), new Date(1000L)));
	}

	@Test
	public void formatsAndParsesDates() throws ParseException
	{
		Date d = date(2024, 3, 5, 14, 3, 9);
		assertEquals("2024-03-05 14:03:09", CRMTime.getDateString(d));
		assertEquals(d, CRMTime.getDateFormated("05/03/2024 14:03:09", "dd/MM/yyyy HH:mm:ss"));
		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		// getCalenderMonth is expected to give the one-based month, 3 here, where Calendar.MONTH
		// would give 2.
		assertEquals(3, CRMTime.getCalenderMonth(cal));
		// The current time can't be predicted, so only the shape is matched: weekday, two-digit
		// day, month name, year, time and a signed four-digit offset.
		assertTrue(CRMTime.getCurrentRfc822Date().matches("\\w{3}, \\d{2} \\w{3} \\d{4} \\d{2}:\\d{2}:\\d{2} [+-]\\d{4}"));
	}

	@Test(expected = ParseException.class)
	public void parsingTextNotInTheFormatFails() throws ParseException
	{
		CRMTime.getDateFormated("March 5", "yyyy-MM-dd");
	}
}
