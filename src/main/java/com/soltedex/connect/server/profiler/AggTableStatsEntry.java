package com.soltedex.connect.server.profiler;

import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.LongCache;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Entry value associated with a key for a profiler aggregation table
 */
class AggTableStatsEntry extends AggTableStatsKey
{
	/** Array of running totals corresponding to whatever is being aggregated */
	private Number[] totals;

	/**
	 * Construct entry from a compound key object and values array
	 * @param key compound key holding key column values
	 * @param values initial aggregate values
	 */
	AggTableStatsEntry(AggTableStatsKey key, Number[] values)
	{
		super(key);
		// The clone keeps later changes to the caller's array from changing these totals.
		totals = values.clone();
	}
	/**
	 * Update aggregates; cannot mix Long and Double types
	 * @param values other values
	 */
	void update(Number[] values)
	{
		Debug.kcassert(totals.length == values.length);
		for (int i = 0; i < totals.length; ++i)
			totals[i] = add(totals[i], values[i]);
	}
	/**
	 * Add two values together
	 * @param n1 first addend
	 * @param n2 second addend
	 * @return n1+n2
	 */
	private Number add(Number n1, Number n2)
	{
		// Only the first addend is checked: a Double total adds as double, anything else is
		// truncated to long, so 2L plus 0.5 gives 2.
		if (n1 instanceof Double)
			return new Double(n1.doubleValue() + n2.doubleValue());
		return LongCache.getLong(n1.longValue() + n2.longValue());
	}

	/**
	 * Set column values into prepared statement
	 * @param pstmt prepared statement
	 * @param start starting columnIndex
	 * @exception SQLException PreparedStatement exception
	 */
	void setValues(PreparedStatement pstmt, int start) throws SQLException
	{
		// Totals bind first, starting at start, and the keys follow; e.g. two totals with start=1
		// take parameters 1 and 2, and the keys begin at 3.
		for (int i = 0; i < totals.length; ++i)
			pstmt.setObject(start++, totals[i]);
		setKeys(pstmt, start);
	}

	/**
	 * Return string representation of keys and aggregate values.
	 * @return string representation
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(super.toString());
		sb.append("; totals=");
		for (int i = 0; i < totals.length; ++i)
		{
			if (i > 0)
				sb.append(", ");
			sb.append(totals[i]);
		}
		return sb.toString();
	}
}
