package com.soltedex.connect.common.lib;

/**
 * Shares Long objects for the small values that the profiler and deploy code box over and over,
 * so they are not allocated again each time.
 */
public final class LongCache
{
	private static final int LOW = -128;
	private static final int HIGH = 4095;
	private static final LongCache instance = new LongCache();
	/**
	 * Holds 4224 values: -128 to 4095 inclusive.
	 */
	private static final Long[] cache = new Long[HIGH - LOW + 1];

	static
	{
		for (int i = 0; i < cache.length; i++)
		{
			cache[i] = new Long(LOW + i);
		}
	}

	private LongCache()
	{
	}

	public static LongCache getInstance()
	{
		return instance;
	}

	/**
	 * @param value the value
	 * @return a Long holding the value, shared when the value is in the cached range
	 */
	public static Long getLong(long value)
	{
		if (value >= LOW && value <= HIGH)
		{
			// The range is checked first, so the int cast is exact. For example -128 maps to index
			// 0, 0 to 128 and 4095 to 4223.
			return cache[(int) value - LOW];
		}
		return new Long(value);
	}
}
