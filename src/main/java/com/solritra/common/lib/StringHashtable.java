package com.solritra.common.lib;

import java.util.Hashtable;
import java.util.Vector;
import java.util.Enumeration;

/**
 * A table keyed by strings without regard to case: "Name", "NAME" and "name" are the same key.
 * The key is kept as it was first put, which is what getKeys gives back.
 */
public class StringHashtable implements java.io.Serializable
{
	/** lower case key to the key as put */
	private Hashtable<String, String> keys = new Hashtable<String, String>();
	/** lower case key to the value */
	private Hashtable<String, Object> values = new Hashtable<String, Object>();

	/**
	 * @return the value put under the key in any case, or null
	 */
	public synchronized Object get(String key)
	{
		// A null key throws NullPointerException on toLowerCase.
		return values.get(key.toLowerCase());
	}

	/**
	 * Puts a value under the key; a key that differs only in case from one held replaces it.
	 *
	 * @return the value held before under the key, or null
	 */
	public synchronized Object put(String key, Object value)
	{
		String lower = key.toLowerCase();
		// The first spelling is kept; a later put in another case changes only the value.
		if (!keys.containsKey(lower))
		{
			keys.put(lower, key);
		}
		// Hashtable takes no null value, so putting null throws NullPointerException.
		return values.put(lower, value);
	}

	/**
	 * @return the value removed, or null if there was none under the key
	 */
	public synchronized Object remove(String key)
	{
		String lower = key.toLowerCase();
		// Both tables change together, so every key held has exactly one spelling and one value.
		keys.remove(lower);
		return values.remove(lower);
	}

	public synchronized int size()
	{
		return values.size();
	}

	/**
	 * @return the keys as they were put; the enumeration is a copy, so the table may be changed
	 *         while it is walked
	 */
	public synchronized Enumeration getKeys()
	{
		return new Vector<String>(keys.values()).elements();
	}

	/**
	 * @return the values; the enumeration is a copy, so the table may be changed while it is
	 *         walked
	 */
	public synchronized Enumeration getElements()
	{
		return new Vector<Object>(values.values()).elements();
	}
}
