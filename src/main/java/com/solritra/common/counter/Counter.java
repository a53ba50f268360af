package com.solritra.common.counter;

import com.solritra.common.dump.Dump;
import com.solritra.common.dump.DumpList;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;

import java.util.Hashtable;

/**
 * A counter of one CounterDefinition: it counts within an interval that the syslog producer ends
 * at every time slice (getPreviousCounterSnapshots), when the value goes back to 0. Every counter
 * made is listed here, so the dump server and the syslog producer find them by definition.
 * Updates lock only the counter's own interval (not the Counter object, which subclasses may
 * hold for longer); code that reads or updates several counters together locks Counter.class.
 */
public class Counter
{
	/**
	 * Column titles of the rows of CounterDump and DurableCounterDump.
	 */
	public static final String[] counterDumpHeaders =
	{
		"Creator", "Type", "Subtype", "Value", "Time elapsed (ms)", "Total"
	};

	/**
	 * Every counter made in this VM, in order of creation.
	 */
	private static VArray counters = new VArray();

	/**
	 * The last ended interval of each definition.
	 */
	private static Hashtable<CounterDefinition, CounterSnapshot> previousSnapshots =
		new Hashtable<CounterDefinition, CounterSnapshot>();

	private CounterSnapshot snapshot;

	/**
	 * Guards snapshot.
	 */
	private final Object lock = new Object();

	/**
	 * Makes a counter at 0 whose first interval starts now, and lists it.
	 */
	public Counter(CounterDefinition counterDefinition)
	{
		snapshot = new CounterSnapshot(counterDefinition, CRMTime.getCurrentMillis());
		// The counter is listed under Counter.class, the lock the static methods hold while
		// walking the list.
		synchronized (Counter.class)
		{
			counters.addElement(this);
		}
	}

	public void incrementValue()
	{
		synchronized (lock)
		{
			snapshot.addValue(1);
		}
	}

	public void addValue(long value)
	{
		synchronized (lock)
		{
			snapshot.addValue(value);
		}
	}

	public void subtractValue(long value)
	{
		synchronized (lock)
		{
			snapshot.addValue(-value);
		}
	}

	public void setValue(long value)
	{
		synchronized (lock)
		{
			snapshot.setValue(value);
		}
	}

	public void setValue(double value)
	{
		synchronized (lock)
		{
			snapshot.setValue(value);
		}
	}

	/**
	 * @return the value counted in the current interval; 0 right after the interval ended
	 */
	public double getValue()
	{
		synchronized (lock)
		{
			return snapshot.getValue();
		}
	}

	/**
	 * @return the current interval itself (not a copy)
	 */
	protected CounterSnapshot getSnapshot()
	{
		synchronized (lock)
		{
			return snapshot;
		}
	}

	/**
	 * @return a copy of the current interval as it stands now; the interval goes on
	 */
	protected CounterSnapshot cloneSnapshot()
	{
		synchronized (lock)
		{
			return snapshot.copy(CRMTime.getCurrentMillis());
		}
	}

	/**
	 * Ends the current interval at endTime and starts the next one there at 0.
	 *
	 * @return the interval that ended
	 */
	protected CounterSnapshot retrieveSnapshot(long endTime)
	{
		synchronized (lock)
		{
			// The copy takes the end time, and the new interval starts at that same instant, so
			// consecutive intervals meet with no gap or overlap.
			CounterSnapshot rc = snapshot.copy(endTime);
			snapshot = new CounterSnapshot(snapshot.getCounterDefinition(), endTime);
			return rc;
		}
	}

	/**
	 * @return the reading of the current interval up to now
	 */
	public CounterDump getCounterDump()
	{
		// The reading comes from a copy, so value, start and elapsed belong to one moment even
		// while other threads keep counting.
		CounterSnapshot current = cloneSnapshot();
		CounterDump rc = new CounterDump(current.getCounterDefinition());
		rc.setValue(current.getValue());
		rc.setCountStartTime(current.getStartTime());
		rc.setTimeElapsed(current.getTimeFromStart());
		return rc;
	}

	/**
	 * @return the counter of this definition made last, or null if there is none
	 */
	public static synchronized Counter getCounterByDefinition(CounterDefinition counterDefinition)
	{
		// Searching from the end means the most recently created counter wins when several share a
		// definition.
		for (int i = counters.size() - 1; i >= 0; i--)
		{
			Counter counter = (Counter) counters.elementAt(i);
			if (counter.getSnapshot().getCounterDefinition().equals(counterDefinition))
			{
				return counter;
			}
		}
		return null;
	}

	/**
	 * @return the interval of this definition that the last getPreviousCounterSnapshots ended, or
	 *         null if none has ended since the last reset
	 */
	public static synchronized CounterSnapshot getPreviousCounterSnapshotByDefinition(
		CounterDefinition counterDefinition)
	{
		return previousSnapshots.get(counterDefinition);
	}

	/**
	 * Ends the current interval of every counter now, keeps the ended intervals as the previous
	 * ones, and returns them.
	 *
	 * @return one CounterSnapshot per counter
	 */
	public static synchronized VArray getPreviousCounterSnapshots()
	{
		// One timestamp for all counters gives every interval ended in this round the same end.
		// For example, counters started at 1000 and 4000 and ended at 10000 last 9000 and 6000 ms.
		long now = CRMTime.getCurrentMillis();
		VArray rc = new VArray();
		for (int i = 0; i < counters.size(); i++)
		{
			CounterSnapshot ended = ((Counter) counters.elementAt(i)).retrieveSnapshot(now);
			// Keyed by definition, so two counters of the same definition overwrite each other and
			// the one later in creation order stays.
			previousSnapshots.put(ended.getCounterDefinition(), ended);
			rc.addElement(ended);
		}
		return rc;
	}

	/**
	 * Starts a new interval for every counter now and forgets the previous intervals.
	 */
	public static synchronized void reset()
	{
		long now = CRMTime.getCurrentMillis();
		for (int i = 0; i < counters.size(); i++)
		{
			((Counter) counters.elementAt(i)).retrieveSnapshot(now);
		}
		// The intervals ended just now are dropped along with the previous ones, so their counts
		// are never reported.
		previousSnapshots.clear();
	}

	/**
	 * @return the current reading of every counter, one row each
	 */
	public static synchronized Dump getCounterListDump()
	{
		VArray dumps = new VArray();
		for (int i = 0; i < counters.size(); i++)
		{
			dumps.addElement(((Counter) counters.elementAt(i)).getCounterDump());
		}
		return new DumpList(counterDumpHeaders, dumps);
	}
}
