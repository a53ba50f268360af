package com.solritra.common.net.dns;

import com.solritra.common.counter.Counter;
import com.solritra.common.counter.CounterDefinition;

/**
 * The counters of the DNS queries of this VM: queries sent, queries not answered, and the time
 * spent waiting for answers.
 */
public class DNSCounterDefinition
{
	private static final String DNS = "DNS";

	/**
	 * Aggregate type of the counters: readings are added up.
	 */
	private static final int AGG_TYPE_SUM = 1;

	private static Counter lookups = null;
	private static Counter failures = null;
	private static Counter lookupTime = null;

	/**
	 * Defines the DNS counters and starts counting; later calls do nothing.
	 */
	public static synchronized void init()
	{
		// A set lookups counter marks init as done; with both methods synchronized, countLookup
		// sees all three counters or none.
		if (lookups != null)
		{
			return;
		}
		lookups = new Counter(new CounterDefinition(DNS, "LOOKUPS", "TOTALS", AGG_TYPE_SUM));
		failures = new Counter(new CounterDefinition(DNS, "LOOKUPS", "FAILURES", AGG_TYPE_SUM));
		lookupTime = new Counter(new CounterDefinition(DNS, "LOOKUP TIME", "TOTALS", AGG_TYPE_SUM));
	}

	/**
	 * Counts one query, once init has run.
	 */
	static synchronized void countLookup(long ms, boolean answered)
	{
		// Queries before init are not counted.
		if (lookups == null)
		{
			return;
		}
		lookups.incrementValue();
		// Time spent is counted for failed queries too.
		lookupTime.addValue(ms);
		if (!answered)
		{
			failures.incrementValue();
		}
	}
}
