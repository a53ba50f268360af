package com.solritra.common.counter;

import com.solritra.common.dump.DumpListItem;
import com.solritra.common.dump.DumpRow;

/**
 * A counter's reading as sent to a dump client: its value over a time window that starts at
 * countStartTime and lasts timeElapsed milliseconds. Readings of the same counter combine with
 * aggCounterDump, across consecutive intervals as well as across VMs.
 */
public class CounterDump extends DumpListItem
{
	private static final long serialVersionUID = 1L;

	private CounterDefinition counterDefinition;
	private double value = 0;
	private long countStartTime = 0;
	private long timeElapsed = 0;

	/**
	 * False until a value is set or another reading is combined in; an empty dump takes the first
	 * reading combined into it as it is.
	 */
	private boolean hasValue = false;

	public CounterDump(CounterDefinition counterDefinition)
	{
		this.counterDefinition = counterDefinition;
	}

	public CounterDefinition getCounterDefinition()
	{
		return counterDefinition;
	}

	public double getValue()
	{
		return value;
	}

	public void setValue(double value)
	{
		this.value = value;
		hasValue = true;
	}

	public long getCountStartTime()
	{
		return countStartTime;
	}

	public void setCountStartTime(long countStartTime)
	{
		this.countStartTime = countStartTime;
	}

	public long getTimeElapsed()
	{
		return timeElapsed;
	}

	public void setTimeElapsed(long timeElapsed)
	{
		this.timeElapsed = timeElapsed;
	}

	/**
	 * Combines another reading of the same counter into this one. The values combine by the
	 * definition's aggregate type (largest for MAX, smallest for MIN, sum otherwise), and the
	 * time window becomes the span from the earlier start to the later end: two consecutive
	 * intervals give their summed length, the same interval on two VMs keeps its length, so
	 * value / timeElapsed stays a rate.
	 */
	public void aggCounterDump(CounterDump dump)
	{
		// A reading that was never set adds nothing, not even its time window.
		if (!dump.hasValue)
		{
			return;
		}
		if (!hasValue)
		{
			value = dump.value;
		}
		else if (counterDefinition.isAggMax())
		{
			value = Math.max(value, dump.value);
		}
		else if (counterDefinition.isAggMin())
		{
			value = Math.min(value, dump.value);
		}
		else
		{
			value += dump.value;
		}
		hasValue = true;

		// A start time of 0 means no window was recorded. Such a reading adds its value but leaves
		// the window as it is.
		if (dump.countStartTime == 0)
		{
			return;
		}
		if (countStartTime == 0)
		{
			countStartTime = dump.countStartTime;
			timeElapsed = dump.timeElapsed;
			return;
		}
		// For example, 1000+500 and 1500+500 (consecutive) give start 1000 and elapsed 1000, while
		// 1000+500 read on two VMs gives start 1000 and elapsed 500.
		long end = Math.max(countStartTime + timeElapsed, dump.countStartTime + dump.timeElapsed);
		countStartTime = Math.min(countStartTime, dump.countStartTime);
		timeElapsed = end - countStartTime;
	}

	/**
	 * @return creator, type, subtype, value and elapsed milliseconds, as in
	 *         Counter.counterDumpHeaders
	 */
	public DumpRow getDumpRow()
	{
		DumpRow row = new DumpRow();
		row.addColumn(counterDefinition.getCreatorName());
		row.addColumn(counterDefinition.getTypeName());
		row.addColumn(counterDefinition.getSubtypeName());
		row.addColumn(formatValue(value));
		// Fills the "Time elapsed (ms)" column; the "Total" header is filled only by
		// DurableCounterDump.
		row.addColumn(timeElapsed);
		return row;
	}

	/**
	 * @return the value without a decimal part when it is a whole number
	 */
	static String formatValue(double value)
	{
		// Comparing with rint catches whole numbers. Infinities are kept out because the long cast
		// would clamp them, and NaN fails the comparison. For example, 3.0 prints "3" and 2.5
		// prints "2.5".
		return (value == Math.rint(value) && !Double.isInfinite(value)) ? String.valueOf((long) value)
			: String.valueOf(value);
	}
}
