package com.solritra.common.lib;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * A cache of values by key that holds at most a given number of entries. Once full, a new key is
 * not taken in (its put returns null and the value is not cached) until entries are removed or
 * the cache is cleared; a key already held can always be given a new value. A null key is
 * allowed. Subclasses may keep more in an entry by making their own entries.
 */
public class HashCache
{
	/** the most entries held, 0 or less for no limit */
	private int limit;
	/**
	 * HashMap allows the null key, which is why a null key can be cached.
	 */
	private HashMap<Object, HashCacheEntry> entries = new HashMap<Object, HashCacheEntry>();

	/**
	 * @param limit the most entries held; 0 or less means no limit
	 */
	public HashCache(int limit)
	{
		this.limit = limit;
	}

	/**
	 * @return the value cached under the key, or null
	 */
	public synchronized Object get(Object key)
	{
		HashCacheEntry entry = getEntry(key);
		return (entry == null) ? null : entry.getValue();
	}

	/**
	 * Caches the value under the key, if the key is held already or the cache is not full.
	 *
	 * @return the value cached before under the key, or null
	 */
	public synchronized Object put(Object key, Object value)
	{
		// Only a new key is refused when full; replacing the value of a held key never grows the
		// map.
		if (!entries.containsKey(key) && isFull())
		{
			// The same null a first put of a new key returns, so a caller cannot tell a refused
			// put from one that cached the value.
			return null;
		}
		// Every put makes a fresh entry through the factory, so any extra data a subclass keeps in
		// its entry starts again on each replace.
		HashCacheEntry old = entries.put(key, createHashCacheEntry(key, value));
		return (old == null) ? null : old.getValue();
	}

	/**
	 * @return the value removed, or null if none was cached under the key
	 */
	public synchronized Object remove(Object key)
	{
		HashCacheEntry old = entries.remove(key);
		return (old == null) ? null : old.getValue();
	}

	public synchronized boolean containsKey(Object key)
	{
		return entries.containsKey(key);
	}

	public synchronized void clear()
	{
		entries.clear();
	}

	/**
	 * @return true when the cache holds as many entries as its limit allows
	 */
	public synchronized boolean isFull()
	{
		// With a limit of 3 the cache is full at 3 entries; a limit of 0 or less is never full.
		return limit > 0 && entries.size() >= limit;
	}

	/**
	 * @return the cached values; the enumeration is a copy, so the cache may be changed while it
	 *         is walked
	 */
	public synchronized Enumeration getElements()
	{
		Vector<Object> values = new Vector<Object>(entries.size());
		for (HashCacheEntry entry : entries.values())
		{
			values.addElement(entry.getValue());
		}
		return values.elements();
	}

	/**
	 * @return the entries (HashCacheEntry); the enumeration is a copy, so the cache may be
	 *         changed while it is walked
	 */
	public synchronized Enumeration getEntries()
	{
		return new Vector<HashCacheEntry>(entries.values()).elements();
	}

	/**
	 * @return the entry held under the key, or null
	 */
	protected synchronized HashCacheEntry getEntry(Object key)
	{
		return entries.get(key);
	}

	/**
	 * Makes the entry that holds a value put in the cache.
	 */
	protected HashCacheEntry createHashCacheEntry(Object key, Object value)
	{
		// Subclasses override this to return their own entry type; put calls it while the cache is
		// locked.
		return new HashCacheEntry(key, value);
	}
}
