package com.soltedex.connect.server.profiler;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;

/**
 * Compound key of a profiler aggregation table: the values of its primary key columns, in the
 * order of the table's key columns. Two keys with equal values are the same entry.
 */
class AggTableStatsKey
{
	/** key column values */
	private final Object[] keys;

	/**
	 * @param keys key column values, in key column order
	 */
	AggTableStatsKey(Object[] keys)
	{
		// Copied, so later changes to the caller's array cannot change the hash of a key already
		// in a map.
		this.keys = keys.clone();
	}

	/**
	 * Construct from another key's values
	 * @param key compound key
	 */
	AggTableStatsKey(AggTableStatsKey key)
	{
		// Shares the other key's array. No method here writes to it.
		this.keys = key.keys;
	}

	/**
	 * Set key column values into prepared statement; a date is set as a timestamp
	 * @param pstmt prepared statement
	 * @param start columnIndex of the first key column
	 * @exception SQLException PreparedStatement exception
	 */
	void setKeys(PreparedStatement pstmt, int start) throws SQLException
	{
		for (int i = 0; i < keys.length; ++i)
		{
			Object key = keys[i];
			// A plain Date is sent as a Timestamp so the time of day reaches the column. A
			// Timestamp, itself a Date, goes through setObject unchanged.
			if (key instanceof Date && !(key instanceof Timestamp))
			{
				pstmt.setTimestamp(start + i, new Timestamp(((Date) key).getTime()));
			}
			else
			{
				pstmt.setObject(start + i, key);
			}
		}
	}

	public boolean equals(Object o)
	{
		return o instanceof AggTableStatsKey && Arrays.equals(keys, ((AggTableStatsKey) o).keys);
	}

	public int hashCode()
	{
		return Arrays.hashCode(keys);
	}

	/**
	 * Return string representation of keys.
	 * @return string representation
	 */
	public String toString()
	{
		return "keys=" + Arrays.asList(keys);
	}
}
