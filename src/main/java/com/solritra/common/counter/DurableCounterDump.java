package com.solritra.common.counter;

import com.solritra.common.dump.DumpRow;

/**
 * The reading of a counter that also keeps a total over a longer period than the counting
 * interval (for a DurableCounter the current day), starting at startTimeForTotal.
 */
public class DurableCounterDump extends CounterDump
{
	private static final long serialVersionUID = 1L;

	private long totalValue = 0;
	private long startTimeForTotal = 0;

	public DurableCounterDump(CounterDefinition counterDefinition)
	{
		super(counterDefinition);
	}

	public long getTotalValue()
	{
		return totalValue;
	}

	public void setTotalValue(long totalValue)
	{
		this.totalValue = totalValue;
	}

	public void setStartTimeForTotal(long startTimeForTotal)
	{
		this.startTimeForTotal = startTimeForTotal;
	}

	/**
	 * Combines the interval values as CounterDump does; the totals of another durable reading add
	 * up and keep the earlier start. A plain reading (such as a previous interval of the same
	 * counter) leaves the total alone, since the total already counts it.
	 */
	public void aggCounterDump(CounterDump dump)
	{
		// CounterDump combines the interval value and window first; the total is then added on its
		// own, as a long.
		super.aggCounterDump(dump);
		if (dump instanceof DurableCounterDump)
		{
			DurableCounterDump durable = (DurableCounterDump) dump;
			totalValue += durable.totalValue;
			// A total start of 0 means no start is known, so any known start replaces it.
			// Otherwise the earlier of two known starts is kept.
			if (startTimeForTotal == 0
				|| (durable.startTimeForTotal != 0 && durable.startTimeForTotal < startTimeForTotal))
			{
				startTimeForTotal = durable.startTimeForTotal;
			}
		}
	}

	/**
	 * @return the CounterDump columns followed by the total
	 */
	public DumpRow getDumpRow()
	{
		DumpRow row = super.getDumpRow();
		row.addColumn(totalValue);
		return row;
	}
}
