package com.soltedex.connect.common.lib;

import com.solritra.common.lib.HashCacheEntry;

/**
 * Cache entry of an {@link ExpiringHashCache}: it remembers when it was last used and expires
 * once {@link ExpiringHashCache#getExpiryTime()} milliseconds have passed since then.
 */
class ExpiringHashCacheEntry extends HashCacheEntry
{
	/**
	 * The clock starts at creation, so a new entry lives one full expiry time even if it is never
	 * used.
	 */
	private long timestamp = System.currentTimeMillis();

	ExpiringHashCacheEntry(Object key, Object value)
	{
		super(key, value);
	}

	/**
	 * Restarts the life of this entry from now.
	 */
	void resetTimestamp()
	{
		timestamp = System.currentTimeMillis();
	}

	/**
	 * @return true when the entry has not been used for longer than the expiry time
	 */
	boolean hasExpired()
	{
		// The comparison is strict, so an entry used exactly the expiry time ago is still live.
		// The expiry time is read on each call, so a change also applies to existing entries.
		return System.currentTimeMillis() - timestamp > ExpiringHashCache.getExpiryTime();
	}
}
