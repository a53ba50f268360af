package com.soltedex.connect.gui.reporter;

import java.util.Calendar;
import java.util.Date;

/**
 * Manage dates for the reporting engine. Three concepts are pushed through
 * <li> A time definition (for example THIS_WEEK that is stored in <code>timeScale</code>
 * <li> The internation representation of the time uses two dates. a "from" date to mark the
 *      starting point of the time series and a "to" date to mark the end point of the time series.
 * <li> The time interval between elements in the time series.
 */
public class ReportDate
{

	/** Constant for one day */
	public static final int TODAY = 1;
	/** Constant for yesterday */
	public static final int YESTERDAY = 2;
	/** Constant for THIS week. */
	public static final int THIS_WEEK = 3;
	/** Constant for last 7 days */
	public static final int LAST_7_DAYS = 4;
	/** Constant for this calendar month */
	public static final int THIS_MONTH = 5;
	/** Constant for last 30 days */
	public static final int LAST_30_DAYS = 6;
	/** Constant for this calendar quarter */
	public static final int THIS_QUARTER = 7;
	/** Constant for this calendar year */
	public static final int THIS_YEAR = 8;
	/** Constant for PREVIOUS week.	All times are 12:00 AM local on the starting and ending days */
	public static final int PREV_WEEK = 9;
	/** Constant for PREVIOUS month.	Starts on first day of previous month and ends the first day of this month at 12:00 AM. */
	public static final int PREV_MONTH = 10;
	/** Constant for PREVIOUS calendar quarter */
	public static final int PREV_QUARTER = 11;
	/** Constant for PREVIOUS calendar year */
	public static final int PREV_YEAR = 12;
	/** Constant for last 3 days */
	public static final int LAST_3_DAYS = 13;
	/** Constant for a user specified dates */
	public static final int CUSTOM = 14;

	/**
	 * Representation of the internal "from" date
	 */
	private Calendar fDate = null;
	/**
	 * Representation of the internal "to" date
	 */
	private Calendar tDate = null;
	/**
	 * Time scale based on a user's selection (ie could be THIS_WEEK)
	 */
	private int timeScale;
	/**
	 * Interval between the elements in the series. Use a <code>java.util.Calendar</code> field.
	 * Default value is <code>Calendar.DAY_OF_YEAR</code>.
	 */
	private int timeInterval;

	/**
	 * Creates a ReportDate which defines the the time scale of the report
	 *
	 * @param i_timeScale - see constants
	 */
	public ReportDate(int i_timeScale, Date customStartDate, Date customEndDate)
	{
		// Custom dates are used only when the scale is CUSTOM; other scales ignore them.
		setTimeScale(i_timeScale, customStartDate, customEndDate);
	}

	/**
	 * Creates a ReportDate which defines the the time scale of the report
	 * only CUSTOM time scale is supported.
	 *
	 * @param customStartDate - the start date of the report
	 * @param customEndDate - the end date of the report
	 */
	public ReportDate(Date customStartDate, Date customEndDate)
	{
		// A null date on either side falls back to the CUSTOM defaults in setTimeScale.
		setTimeScale(ReportDate.CUSTOM, customStartDate, customEndDate);
	}


	/**
	 * Creates a ReportDate with the time scale defaulted to <code>ReportDate.TODAY</code>.
	 */
	public ReportDate()
	{
		// The range is midnight today to midnight tomorrow.
		setTimeScale(TODAY);
	}

	/**
	 * Set the time scale and default the customStartDate and customEndDate to null.
	 * @param iTimeScale time scale
	 */
	public void setTimeScale(int iTimeScale)
	{
		// With CUSTOM and no dates, the range runs from 1 Jan 1900 to now.
		setTimeScale(iTimeScale, null, null);
	}

	/**
	 * Set the time for the report's seriies and it's scales
	 * @param iTimeScale time scale
	 * @param customStartDate start date of the time scale if any
	 * @param customEndDate end date of the time scale if any
	 */
	public void setTimeScale(int iTimeScale, Date customStartDate, Date customEndDate)
	{
		// Both calendars are rebuilt on every call, so earlier dates are lost.
		timeScale = iTimeScale;
		//Start the "to" date at the current time
		tDate = Calendar.getInstance();
		//Start the "from" date at the current time; it is moved based on the time scale
		fDate = Calendar.getInstance();

		/* Default to Calendar.DAY_OF_YEAR which is going to be most of the time.*/
		timeInterval = Calendar.DAY_OF_YEAR;

		// Ranges end at the exclusive midnight after the last day, e.g. LAST_7_DAYS on day 10 runs
		// from day 4 00:00 to day 11 00:00.
		switch ( timeScale )
		{
			case TODAY:
				tDate.add(Calendar.DATE, 1);
				break;

			case THIS_WEEK:
				// Steps back day by day to the locale's first day of the week; this takes at most
				// six steps.
				while (fDate.get(Calendar.DAY_OF_WEEK) != fDate.getFirstDayOfWeek())
				{
					fDate.add(Calendar.DATE,-1);
				}
				tDate.add(Calendar.DATE, 1);
				break;

			case PREV_WEEK:
			{
				/*	Start on the last week that ends prior to this week's
					starting day */
				while (tDate.get(Calendar.DAY_OF_WEEK) != fDate.getFirstDayOfWeek())
				{
					tDate.add(Calendar.DATE, -1);
				}
				// To day should be set to 12:00 AM local.
				fDate.setTime(tDate.getTime());
				// Next subtract away a week
				fDate.add(Calendar.DATE, -7);
			}
			break;

			case LAST_7_DAYS:
				fDate.add(Calendar.DATE,-6);
				tDate.add(Calendar.DATE, 1);
				break;

			case LAST_3_DAYS:
				fDate.add(Calendar.DATE,-2);
				tDate.add(Calendar.DATE, 1);
				break;

			// The to date stays today and is cut to midnight, so the range covers yesterday only.
			case YESTERDAY:
				fDate.add(Calendar.DATE,-1);
				break;

			case THIS_MONTH:
				fDate.set(Calendar.DATE, 1);
				tDate.add(Calendar.DATE, 1);
				break;

			// The range runs from the 1st of last month to the 1st of this month; Calendar rolls
			// January back into December of the year before.
			case PREV_MONTH:
				//Go back to start of this month
				tDate.set(Calendar.DATE, 1);
				//Goback to start of last month
				fDate.set(Calendar.DATE, 1);
				fDate.add(Calendar.MONTH, -1);
				break;

			case LAST_30_DAYS:
				fDate.add(Calendar.DATE,-29);
				tDate.add(Calendar.DATE, 1);
				break;

			case THIS_QUARTER:
			case PREV_QUARTER:
				//Go to current quarter.  Quarters start on Jan 1, Apr 1,
				//Jul 1 and Oct 1.
				fDate.set(Calendar.DATE, 1);
				// The quarter start month is found from today's month, e.g. May gives April.
				int month = tDate.get(Calendar.MONTH);
				if (month >= Calendar.OCTOBER)
				{
					fDate.set(Calendar.MONTH, Calendar.OCTOBER);
				}
				else if (month >= Calendar.JULY)
				{
					fDate.set(Calendar.MONTH, Calendar.JULY);
				}
				else if (month >= Calendar.APRIL)
				{
					fDate.set(Calendar.MONTH, Calendar.APRIL);
				}
				else
				{
					fDate.set(Calendar.MONTH, Calendar.JANUARY);
				}

				//Scale for MONTH
				timeInterval = Calendar.MONTH;

				if (timeScale == THIS_QUARTER)
				{
					tDate.add(Calendar.DATE, 1);
				}

				// The previous quarter ends where this one starts and begins three months earlier.
				if (timeScale == PREV_QUARTER)
				{
					//Last quarter ended this one started
					tDate.setTime(fDate.getTime());
					//Just start on the last one
					fDate.add(Calendar.MONTH, -3);
				}
				break;

			case THIS_YEAR:
				fDate.set(Calendar.DATE, 1);
				fDate.set(Calendar.MONTH, Calendar.JANUARY);
				tDate.add(Calendar.DATE, 1);
				timeInterval = Calendar.MONTH;
				break;

			case PREV_YEAR:
				// The year value read here is never used.
				int year = tDate.get(Calendar.YEAR);

				//Go back a year for start
				fDate.add(Calendar.YEAR, -1);
				//Set to the first of the year
				fDate.set(Calendar.MONTH, fDate.getMinimum(Calendar.MONTH));
				// Gives the range 1 Jan last year to 1 Jan this year; the time parts are cleared
				// below.
				fDate.set(Calendar.DATE, 1);			//First (can't take min x)

				//Set to the first of THIS year
				tDate.set(Calendar.MONTH, fDate.getMinimum(Calendar.MONTH));	//force the setting
				tDate.set(Calendar.DATE, 1);
				break;

			case CUSTOM:
				/* Swap the custom dates if they are given in reverse order. */
				Date min = customStartDate;
				Date max = customEndDate;
				// Reversed custom dates are swapped so that from is never later than to.
				if (null!= customStartDate && null != customEndDate)
					if (customStartDate.compareTo(customEndDate) > 0) {
						min = customEndDate;
						max = customStartDate;
					}

				if (null != min)
				  fDate.setTime(min);
				else {
					/* No actual start date to use so so default it.  The
					 * way this is done is pretty awkward. We get the min
					 * compared to TODAY. But today + min is actually
					 * the max for that year, month, etc.  So adding to the
					 * date results in a very large range  which is not what
					 * we want.
					 */
					fDate.set(Calendar.YEAR, 1900);
					// Every field is set to its minimum, because adding to today would give a
					// far-off range.
					fDate.set(Calendar.MONTH, fDate.getMinimum(Calendar.MONTH));
					fDate.set(Calendar.DAY_OF_YEAR, fDate.getMinimum(Calendar.DAY_OF_YEAR));
					fDate.set(Calendar.HOUR_OF_DAY, fDate.getMinimum(Calendar.HOUR_OF_DAY));
					fDate.set(Calendar.MINUTE, fDate.getMinimum(Calendar.MINUTE));
					fDate.set(Calendar.SECOND, fDate.getMinimum(Calendar.SECOND));
					fDate.set(Calendar.MILLISECOND, fDate.getMinimum(Calendar.MILLISECOND));
				}
				// With no end date, the to date stays at the current time.
				if (null != max)
					tDate.setTime(max);
				break;


			// An unknown scale leaves both dates null, so from() and to() return null and the
			// report has one point.
			default:
				fDate = null;
				tDate = null;
		}

		// CUSTOM dates keep their time of day; every other scale is cut to midnight.
		if ((null != fDate) && (ReportDate.CUSTOM != timeScale)) {
			/* Make sure that the from date does not have any portion of the time after
			 * the start of the clock day.
			 */
			fDate.set(Calendar.HOUR_OF_DAY, fDate.getMinimum(Calendar.HOUR_OF_DAY));
			fDate.set(Calendar.MINUTE, fDate.getMinimum(Calendar.MINUTE));
			fDate.set(Calendar.SECOND, fDate.getMinimum(Calendar.SECOND));
			fDate.set(Calendar.MILLISECOND, fDate.getMinimum(Calendar.MILLISECOND));
		}

		if ((null != tDate) && (ReportDate.CUSTOM != timeScale)) {
			/* Likewise for to date */
			tDate.set(Calendar.HOUR_OF_DAY, tDate.getMinimum(Calendar.HOUR_OF_DAY));
			tDate.set(Calendar.MINUTE, tDate.getMinimum(Calendar.MINUTE));
			tDate.set(Calendar.SECOND, tDate.getMinimum(Calendar.SECOND));
			tDate.set(Calendar.MILLISECOND, tDate.getMinimum(Calendar.MILLISECOND));
		}
	}

	/**
	 * Returns the starting date for the report. Keep in mind it may not be the exact date that is entered by the user.
	 * @return the beginning date of the report
	 */
	public Date from()
	{
		// This is null only for an unknown time scale.
		if (fDate == null) return null;
		return fDate.getTime();
	}

	/**
	 * Returns the ending date for the report. Keep in mind it may not be the exact date that is entered by the user.
	 * @return the end date of the report
	 */
	public Date to()
	{
		if (tDate == null) return null;
		return tDate.getTime();
	}

	/**
	 * Returns the number of points in the report.
	 * @return The number of points in the report. If <code>from()</code> and <code>to()</code> return
	 * dates defining and interval then the return value is the number between the two. If there is no interval then
	 * the return value is <code>1</code>.
	 */
	public int getNumOfPoints()
	{
		int numOfPoints = 1;
		if (fDate != null && tDate != null)
		{
			numOfPoints = tDate.get(timeInterval) - fDate.get(timeInterval) + 1;
			Calendar c = (Calendar) fDate.clone();
			for (int y = fDate.get(Calendar.YEAR); y < tDate.get(Calendar.YEAR); y++)
			{
				c.set(Calendar.YEAR, y);
				numOfPoints += (timeInterval == Calendar.MONTH) ? 12 : c.getActualMaximum(Calendar.DAY_OF_YEAR);
			}
		}
		return numOfPoints;
	}

	/**
	 * Checks to see if to() and from() dates are the same as the other date
	 * @param my_date second object to compare
	 * @return true if the two are teh same
	 */
	public boolean equals(Object my_date)
	{
		// The argument must be a ReportDate and both ranges must have non-null dates, or this
		// throws.
		ReportDate date2 = (ReportDate) my_date;
		Date date1_from = from();
		Date date1_to = to();
		Date date2_from = date2.from();
		Date date2_to = date2.to();

		if ( ( from().equals( date2.from() ) ) && ( to().equals( date2.to() ) ) )
			return true;
		else
			return false;
	}
}
