package com.solritra.common.lib;

/**
 * One key and its value in a HashCache.
 */
public class HashCacheEntry
{
	/**
	 * Both fields are fixed at creation; a new value means a new entry.
	 */
	private Object key;
	private Object value;

	public HashCacheEntry(Object key, Object value)
	{
		this.key = key;
		this.value = value;
	}

	public Object getKey()
	{
		return key;
	}

	public Object getValue()
	{
		return value;
	}
}
