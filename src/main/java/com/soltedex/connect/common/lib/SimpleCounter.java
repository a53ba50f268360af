package com.soltedex.connect.common.lib;

import com.solritra.common.logging.Log;

import java.io.Serializable;

/**
 * Counts objects processed by a component and tells the average rate since the counter was
 * created. Optionally it reports the count to the log each time another batch of objects has
 * been counted.
 */
public class SimpleCounter implements Serializable
{
	static final long serialVersionUID = 1L;

	private int value = 0;
	/**
	 * Not transient, so after deserialization the rate is still measured from the original
	 * creation time.
	 */
	private long msCreated = System.currentTimeMillis();
	private String reportName = null;
	private int reportEvery = 0;

	/**
	 * Logs "name: count" each time the count passes another multiple of the given step.
	 *
	 * @param name text that names the counted objects in the log
	 * @param every the step, e.g. 1000 logs at 1000, 2000, ...
	 */
	public synchronized void enableReporting(String name, int every)
	{
		reportName = name;
		reportEvery = every;
	}

	public synchronized void add(int n)
	{
		int before = value;
		value += n;
		// Comparing quotients logs once whenever a multiple is crossed, even by a large n. With a
		// step of 1000, going from 950 to 1050 logs "name: 1050", and a jump across several
		// multiples logs only once.
		if (reportEvery > 0 && value / reportEvery != before / reportEvery)
		{
			Log.println(reportName + ": " + value);
		}
	}

	public void increment()
	{
		add(1);
	}

	public synchronized int getValue()
	{
		return value;
	}

	/**
	 * @return the average count per second since the counter was created, e.g. "12.5/s"
	 */
	public synchronized String getRateString()
	{
		// At least 1 ms, which avoids dividing by zero right after creation.
		long ms = Math.max(1, System.currentTimeMillis() - msCreated);
		double rate = value * 1000.0 / ms;
		// Rounds to one decimal: 37 counted in 3000 ms gives 12.333, shown as "12.3/s".
		return (Math.round(rate * 10) / 10.0) + "/s";
	}
}
