package com.solritra.common.counter;

import com.solritra.common.lib.CRMTime;

import java.util.Calendar;

/**
 * A counter that, besides its interval value, keeps a total for the current day that survives the
 * end of each interval; the total starts again at 0 at local midnight.
 */
public class DurableCounter extends Counter
{
	private long totalValue = 0;
	private long startTimeForTotal;
	private long endTimeForTotal;

	public DurableCounter(CounterDefinition counterDefinition)
	{
		super(counterDefinition);
		startDay(CRMTime.getCurrentMillis());
	}

	/**
	 * Synchronized on the counter object, so the interval add and the total add happen together.
	 * incrementValue goes through addValue so the total counts it too.
	 */
	public synchronized void incrementValue()
	{
		addValue(1);
	}

	public synchronized void addValue(long value)
	{
		super.addValue(value);
		// The day check runs before adding, so a value added just after midnight lands in the new
		// day's total.
		checkDay();
		totalValue += value;
	}

	/**
	 * @return the interval reading plus the day's total
	 */
	public synchronized CounterDump getCounterDump()
	{
		CounterDump current = super.getCounterDump();
		DurableCounterDump rc = new DurableCounterDump(current.getCounterDefinition());
		rc.setValue(current.getValue());
		rc.setCountStartTime(current.getCountStartTime());
		rc.setTimeElapsed(current.getTimeElapsed());
		checkDay();
		rc.setTotalValue(totalValue);
		rc.setStartTimeForTotal(startTimeForTotal);
		return rc;
	}

	/**
	 * Starts the total again when the day it counts has passed.
	 */
	private void checkDay()
	{
		long now = CRMTime.getCurrentMillis();
		if (now >= endTimeForTotal)
		{
			totalValue = 0;
			startDay(now);
		}
	}

	/**
	 * Makes the total count the local day that contains time.
	 */
	private void startDay(long time)
	{
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(time);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		startTimeForTotal = day.getTimeInMillis();
		// Adding one calendar day instead of 86400000 ms keeps the end at the next local midnight,
		// also on days of 23 or 25 hours.
		day.add(Calendar.DAY_OF_MONTH, 1);
		endTimeForTotal = day.getTimeInMillis();
	}
}
