package com.soltedex.connect.server.profiler;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.LongCache;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;

/**
 * A permutation for customer statistics data
 */
class CustStatsPermutation extends CRMObject
{
	/** Key associated with permutation (may be null) */
	private Object key;
	/** Values associated with permutation */
	private Object[] stats;

	/**
	 * Construct from specified array of stats
	 * @param stats the statistics array
	 */
	CustStatsPermutation(Object[] stats)
	{
		this.stats = stats;
	}
	/**
	 * Construct from specified key
	 * and array of stats
	 * @param key the associated key value
	 * @param stats the statistics array
	 */
	CustStatsPermutation(Object key, Object[] stats)
	{
		this(stats);
		this.key = key;
	}
	/**
	 * Get key for this permutation
	 * @return permutation key
	 */
	Object getKey()
	{
		return key;
	}
	/**
	 * Get stats for this permutation
	 * @return stats values
	 */
	Object[] getStats()
	{
		return stats;
	}
	/**
	 * Get accumulation of two permutations
	 * @param perm1 first permutation
	 * @param perm2 second permutation
	 * @return copy of perm1 with perm2 added
	 */
	static CustStatsPermutation add(CustStatsPermutation perm1, CustStatsPermutation perm2)
	{
		// Keys must match, and every slot must hold the same class in both; Doubles and Longs are
		// summed, while Dates keep the later one.
		Debug.kcassert(areKeysEqual(perm1.key, perm2.key), perm1.key + " != " + perm2.key);
		Debug.kcassert(perm1.stats.length == perm2.stats.length);
		Object[] statsNew = new Object[perm1.stats.length];
		for (int i = 0; i < statsNew.length; ++i)
		{
			Object o1 = perm1.stats[i];
			Object o2 = perm2.stats[i];
			Debug.kcassert(o1.getClass().equals(o2.getClass()));
			if (o1 instanceof Double)
				statsNew[i] = new Double(((Double)o1).doubleValue() + ((Double)o2).doubleValue());
			else if (o1 instanceof Long)
				statsNew[i] = LongCache.getLong(((Long)o1).longValue() + ((Long)o2).longValue());
			else if (o1 instanceof Date)
				statsNew[i] = CRMTime.max((Date)o1, (Date)o2);
			else
				Debug.kcassert(false, o1.getClass().getName());
		}
		return new CustStatsPermutation(perm1.getKey(), statsNew);
	}
	/**
	 * Set values into prepared statement starting at
	 * 1-based index index
	 * @param index start index
	 * @param pstmt prepared statement
	 * @exception SQLException prepared statement exception
	 */
	void setValues(int index, PreparedStatement pstmt) throws SQLException
	{
		for (int i = 0; i < stats.length; ++i)
			Database.setPSValue(pstmt, index++, stats[i]);
		if (getKey() != null)
			Database.setPSValue(pstmt, index++, getKey());
	}
	/**
	 * Get comma-prefixed value list for SQL insertion.
	 */
	public String getValueList()
	{
		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < stats.length; ++i)
		{
			// Each value starts with ", " so the caller can append the list directly after
			// existing columns.
			buff.append(", ");
			buff.append(Database.getSQLFormattedString(stats[i]));
		}
		if (getKey() != null)
		{
			buff.append(", ");
			buff.append(Database.getSQLFormattedString(getKey()));
		}
		return buff.toString();
	}
	/**
	 * Get hash code for this permutation.
	 * @return hash code
	 */
	public int hashCode()
	{
		// Combines with XOR, so the order of stats does not change the hash and two equal stats
		// cancel each other out; null stats throw an exception.
		int hash = key == null ? 0 : key.hashCode();
		for (int i = 0; i < stats.length; ++i)
			hash ^= stats[i].hashCode();
		return hash;
	}
	/**
	 * Determine if this permutation object is equal to another
	 * @param o other object
	 */
	public boolean equals(Object o)
	{
		if (o == null)
			return false;
		if (!(o instanceof CustStatsPermutation))
			return false;
		CustStatsPermutation perm = (CustStatsPermutation)o;
		if (!areKeysEqual(key, perm.key))
			return false;
		if (perm.stats.length != stats.length)
			return false;
		for (int i = 0; i < stats.length; ++i)
		{
			if (!stats[i].equals(perm.stats[i]))
				return false;
		}
		return true;
	}
	/**
	 * Are two keys equal? Works with null keys.
	 */
	private static boolean areKeysEqual(Object key1, Object key2)
	{
		// Two null keys count as equal, matching how hashCode treats a null key as 0.
		return key1 == null ? key2 == null : key1.equals(key2);
	}
	/**
	 * Get string representation
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("key=").append(key);
		sb.append("; stats=");
		for (int i = 0; i < stats.length; ++i)
		{
			if (i > 0)
				sb.append(", ");
			sb.append(stats[i]);
		}
		return sb.toString();
	}
}
