package com.soltedex.connect.common.lib;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**
 * Watchdog of the VM. Threads and activities register with the longest time they may go
 * without reporting progress; a watch thread checks them every second, and when one has not
 * reported within its interval the VM is taken as hung and exits, so that the monitor restarts
 * it.
 */
public final class ProgressMonitor
{
	private static final long CHECK_PERIOD_MS = 1000;
	private static ProgressMonitor instance = null;

	/** Watched object to its entry. */
	private Hashtable<Object, Watched> watched = new Hashtable<Object, Watched>();

	private ProgressMonitor()
	{
		// The watch thread starts when the single instance is first created through getInstance.
		Thread watcher = new Thread("ProgressMonitor")
		{
			public void run()
			{
				for (;;)
				{
					try
					{
						// Interrupts are ignored, and the watcher keeps checking for as long as
						// the VM runs.
						sleep(CHECK_PERIOD_MS);
					}
					catch (InterruptedException e)
					{
					}
					check(System.currentTimeMillis());
				}
			}
		};
		// A daemon thread, so the watcher alone does not keep the VM alive.
		watcher.setDaemon(true);
		watcher.start();
	}

	public static synchronized ProgressMonitor getInstance()
	{
		if (instance == null)
		{
			instance = new ProgressMonitor();
		}
		return instance;
	}

	/**
	 * Starts watching the object; its progress clock starts now.
	 *
	 * @param object the watched thread or activity
	 * @param intervalMs the longest time it may go without calling update
	 */
	public void add(Object object, long intervalMs)
	{
		// Adding an object again replaces its interval and restarts its clock.
		watched.put(object, new Watched(intervalMs));
	}

	/**
	 * Reports progress of the object.
	 */
	public void update(Object object)
	{
		// Objects that are not watched are ignored.
		Watched w = watched.get(object);
		if (w != null)
		{
			w.lastUpdate = System.currentTimeMillis();
		}
	}

	/**
	 * Changes the longest time the object may go without reporting progress.
	 */
	public void setUpdateInterval(Object object, long intervalMs)
	{
		Watched w = watched.get(object);
		if (w != null)
		{
			w.intervalMs = intervalMs;
		}
	}

	/**
	 * Exits the VM when a watched object has made no progress within its interval.
	 */
	private void check(long now)
	{
		// Iterates a copy, so add calls from other threads during a check cannot break the
		// iteration.
		for (Iterator<Map.Entry<Object, Watched>> it = new ArrayList<Map.Entry<Object, Watched>>(watched.entrySet()).iterator(); it.hasNext();)
		{
			Map.Entry<Object, Watched> entry = it.next();
			Watched w = entry.getValue();
			// With an interval of 5000 ms and a last update at 10000, a check at 15001 exits but a
			// check at 15000 does not.
			if (now - w.lastUpdate > w.intervalMs)
			{
				CRMRuntime.getInstance().exit("No progress from " + entry.getKey() + " for " + (now - w.lastUpdate) + " ms (allowed " + w.intervalMs + " ms)");
			}
		}
	}

	private static class Watched
	{
		/**
		 * Volatile because callers write these fields and the watch thread reads them.
		 */
		volatile long intervalMs;
		volatile long lastUpdate = System.currentTimeMillis();

		Watched(long intervalMs)
		{
			this.intervalMs = intervalMs;
		}
	}
}
