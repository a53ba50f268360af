package com.soltedex.connect.common.lib;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache keyed by long ids that holds at most a given number of entries; when full, the entry
 * used least recently is dropped.
 */
public class LongHashCache
{
	private int limit;
	/**
	 * Access order is true, so get and put move an entry to the end, and the eldest entry is the
	 * least recently used one.
	 */
	private LinkedHashMap<Long, Object> entries = new LinkedHashMap<Long, Object>(16, 0.75f, true)
	{
		protected boolean removeEldestEntry(Map.Entry<Long, Object> eldest)
		{
			// Runs only after an insertion, and it drops at most one entry each time. The current
			// limit is read on every call.
			return size() > limit;
		}
	};

	/**
	 * @param limit the most entries kept
	 */
	public LongHashCache(int limit)
	{
		this.limit = limit;
	}

	/**
	 * @return the value cached for the id, or null
	 */
	public synchronized Object get(long id)
	{
		// get changes the access order, so even reads must hold the lock.
		return entries.get(Long.valueOf(id));
	}

	/**
	 * Caches the value under the id.
	 *
	 * @return the value cached before under the id, or null
	 */
	public synchronized Object put(long id, Object value)
	{
		return entries.put(Long.valueOf(id), value);
	}

	public synchronized void clear()
	{
		entries.clear();
	}

	/**
	 * Changes the most entries kept; when lowered, the least recently used entries go at once.
	 */
	public synchronized void setLimit(int limit)
	{
		this.limit = limit;
		while (entries.size() > limit)
		{
			// The first key is the least recently used. The loop is needed because
			// removeEldestEntry never runs without an insertion.
			entries.remove(entries.keySet().iterator().next());
		}
	}
}
