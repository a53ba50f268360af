package com.solritra.common.lib;

import com.solritra.common.dump.Dump;
import com.solritra.common.dump.DumpList;
import com.solritra.common.dump.DumpRow;

import java.lang.ref.Cleaner;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Base class of most of the application's objects. With memory debugging on, every object made
 * is counted under its class, with how many of them are still in memory, and the "crmobjects"
 * dump lists the counts.
 */
public class CRMObject
{
	private static final String[] statsDumpHeaders = { "Class", "Created", "In memory" };

	private static volatile boolean fDebugMemory = false;

	/** class name to { created, in memory }, while memory debugging is on */
	private static final Map<String, long[]> stats = new TreeMap<String, long[]>();

	/** takes count of the objects that are collected; made when memory debugging is turned on */
	private static volatile Cleaner cleaner = null;

	public CRMObject()
	{
		if (fDebugMemory)
		{
			countCreated();
		}
	}

	/**
	 * Turns the counting of objects made from now on on or off.
	 */
	public static synchronized void setDebugMemory(boolean fDebug)
	{
		if (fDebug && cleaner == null)
		{
			// The Cleaner exists before the volatile flag goes up, so a constructor that sees the
			// flag true also sees the Cleaner. It is kept when debugging goes off, so objects
			// counted earlier still come off the count when collected.
			cleaner = Cleaner.create();
		}
		fDebugMemory = fDebug;
	}

	private void countCreated()
	{
		long[] counts;
		synchronized (stats)
		{
			// Counted under the runtime class, so each subclass has its own entry.
			counts = stats.get(getClass().getName());
			if (counts == null)
			{
				counts = new long[2];
				stats.put(getClass().getName(), counts);
			}
			counts[0]++;
			counts[1]++;
		}
		// The action holds the same array as the map, so its decrement shows in the dump.
		cleaner.register(this, new Collected(counts));
	}

	/**
	 * Takes a collected object off the count of its class. It holds the counts only, not the
	 * object, which could not be collected otherwise.
	 */
	private static class Collected implements Runnable
	{
		private long[] counts;

		Collected(long[] counts)
		{
			this.counts = counts;
		}

		public void run()
		{
			// Runs on the Cleaner's thread, hence the same lock the counting takes.
			synchronized (stats)
			{
				counts[1]--;
			}
		}
	}

	/**
	 * @return a list of the classes counted while memory debugging was on, with the number of
	 *         objects made and the number still in memory
	 */
	public static Dump getStatsDump()
	{
		VArray items = new VArray();
		synchronized (stats)
		{
			// The TreeMap keeps the dump sorted by class name.
			for (Iterator<Map.Entry<String, long[]>> it = stats.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry<String, long[]> entry = it.next();
				DumpRow row = new DumpRow();
				row.addColumn(entry.getKey());
				row.addColumn(entry.getValue()[0]);
				row.addColumn(entry.getValue()[1]);
				items.addElement(new RowDump(row));
			}
		}
		return new DumpList(statsDumpHeaders, items);
	}

	/**
	 * Waits on this object until it is notified; the caller must hold its lock. An interrupt ends
	 * the wait as a notify does.
	 */
	public void waitOnThis()
	{
		try
		{
			wait();
		}
		catch (InterruptedException e)
		{
		}
	}
}
