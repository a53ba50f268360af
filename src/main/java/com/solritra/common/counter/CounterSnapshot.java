package com.solritra.common.counter;

import java.io.Serializable;
import java.util.Date;

/**
 * The value that a counter reached over one counting interval: the interval starts at startTime
 * and lasts timeFromStart milliseconds.
 */
public class CounterSnapshot implements Serializable
{
	private static final long serialVersionUID = 1L;

	private CounterDefinition counterDefinition;
	private double value = 0;
	private long startTime;
	private long timeFromStart = 0;

	/**
	 * Starts an interval at startTime with the value 0.
	 */
	CounterSnapshot(CounterDefinition counterDefinition, long startTime)
	{
		this.counterDefinition = counterDefinition;
		this.startTime = startTime;
	}

	public CounterDefinition getCounterDefinition()
	{
		return counterDefinition;
	}

	public double getValue()
	{
		return value;
	}

	void setValue(double value)
	{
		this.value = value;
	}

	void addValue(double value)
	{
		this.value += value;
	}

	/**
	 * @return when the interval started, in milliseconds
	 */
	public long getStartTime()
	{
		return startTime;
	}

	/**
	 * @return the length of the interval in milliseconds, as of the time the copy was made
	 */
	public long getTimeFromStart()
	{
		return timeFromStart;
	}

	/**
	 * @return a copy of this snapshot for the interval that ends at endTime
	 */
	CounterSnapshot copy(long endTime)
	{
		// The copy keeps the same start and value, so later changes to this snapshot don't reach
		// it.
		CounterSnapshot rc = new CounterSnapshot(counterDefinition, startTime);
		rc.value = value;
		// For example, startTime 1000 and endTime 6000 give timeFromStart 5000. A live snapshot
		// keeps 0 here; only copies carry a length.
		rc.timeFromStart = endTime - startTime;
		return rc;
	}

	public String toString()
	{
		return counterDefinition + " value=" + value + " from " + new Date(startTime) + " for "
			+ timeFromStart + " ms";
	}
}
