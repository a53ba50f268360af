package com.soltedex.connect.common.bl.quiet;

/**
 * A time of the week: a day (Calendar.SUNDAY .. Calendar.SATURDAY), an hour of the day (0-23)
 * and a minute (0-59), e.g. the start or end of a quiet period.
 */
public class Hour
{
	private int dayOfWeek;
	private int hour;
	private int minute;

	/**
	 * @param hour the hour of the day, 0-23
	 * @param minute the minute, 0-59
	 */
	public Hour(int hour, int minute)
	{
		// The day of week stays 0, which is no Calendar day, until setDayOfWeek is called.
		this.hour = hour;
		this.minute = minute;
	}

	public int getDayOfWeek()
	{
		return dayOfWeek;
	}

	public void setDayOfWeek(int dayOfWeek)
	{
		this.dayOfWeek = dayOfWeek;
	}

	public int getHour()
	{
		return hour;
	}

	public void setHour(int hour)
	{
		this.hour = hour;
	}

	public int getMinute()
	{
		return minute;
	}

	public void setMinute(int minute)
	{
		this.minute = minute;
	}
}
