/*
 * Checks that keys built from equal column values are equal with equal hashes, and that an entry
 * binds its totals before its key columns, with dates bound as timestamps.
 */
package com.soltedex.connect.server.profiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Proxy;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * The compound keys that profiler aggregation tables total their values under, and the order in
 * which an entry binds its totals and key columns.
 */
public class AggTableStatsKeyTest
{
	@Test
	public void keysWithEqualColumnValuesAreOneEntry()
	{
		AggTableStatsKey key = new AggTableStatsKey(new Object[] { Long.valueOf(4), new Date(86400000L) });

		assertEquals(key, new AggTableStatsKey(new Object[] { Long.valueOf(4), new Date(86400000L) }));
		assertEquals(key.hashCode(), new AggTableStatsKey(new Object[] { Long.valueOf(4), new Date(86400000L) }).hashCode());
		assertFalse(key.equals(new AggTableStatsKey(new Object[] { Long.valueOf(5), new Date(86400000L) })));
	}

	@Test
	public void entryBindsTotalsThenKeysWithDatesAsTimestamps() throws Exception
	{
		AggTableStatsKey key = new AggTableStatsKey(new Object[] { Long.valueOf(4), new Date(86400000L) });
		AggTableStatsEntry entry = new AggTableStatsEntry(key, new Number[] { Long.valueOf(1), Long.valueOf(2) });
		// The update adds to the entry's totals: 1+10 gives 11 and 2+20 gives 22, as the expected
		// binding shows.
		entry.update(new Number[] { Long.valueOf(10), Long.valueOf(20) });
		List<String> bound = new ArrayList<String>();
		// The proxy stands in for a JDBC statement and records each call as its first argument,
		// the class of its second and that value.
		PreparedStatement pstmt = (PreparedStatement) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { PreparedStatement.class }, (proxy, method, args) -> {
					bound.add(args[0] + ":" + args[1].getClass().getSimpleName() + "=" + args[1]);
					return null;
				});

		// From index 2, the totals take 2 and 3 and the key columns 4 and 5, with the Date as a
		// Timestamp.
		entry.setValues(pstmt, 2);

		assertEquals("[2:Long=11, 3:Long=22, 4:Long=4, 5:Timestamp=" + new Timestamp(86400000L) + "]", bound.toString());
	}
}
