/*
 * Tests of the counter library, which is shared static state: a counter adds up within an
 * interval, and taking the previous snapshots ends that interval and starts the counter again at
 * zero. Durable counters also keep a total across intervals. Dumps combine their values, time
 * spans and totals in a way set by the receiving dump's kind. Definitions stay equal after
 * serialization and are listed once. Counters are found by an equal definition, so the tests use
 * distinct names to keep them apart.
 */
package com.solritra.common.counter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.counter.ThroughputCounters;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/**
 * Counting intervals, the day total of durable counters, and how readings combine across
 * intervals and VMs.
 */
public class CounterTest
{
	/**
	 * The aggregation kinds given to a CounterDefinition; the tests below show MAX keeps the
	 * larger reading and MIN the smaller.
	 */
	private static final int SUM = 1, MAX = 2, MIN = 3;

	@Test
	public void intervalEndsAtEachSliceAndIsKeptAsPrevious()
	{
		CounterDefinition def = new CounterDefinition("Test", "interval", "COUNT", SUM);
		Counter counter = new Counter(def);
		counter.incrementValue();
		counter.addValue(4);
		counter.subtractValue(2);
		// 1 + 4 - 2 = 3.
		assertEquals(3.0, counter.getValue(), 0);

		// Ends the interval: the snapshot keeps 3 and the live counter goes back to 0.
		VArray ended = Counter.getPreviousCounterSnapshots();

		assertEquals(3.0, snapshotOf(ended, def).getValue(), 0);
		assertEquals(0.0, counter.getValue(), 0);
		assertEquals(3.0, Counter.getPreviousCounterSnapshotByDefinition(def).getValue(), 0);
		// A new but equal definition finds the same counter, so lookup goes by equality, not
		// identity.
		assertSame(counter, Counter.getCounterByDefinition(new CounterDefinition("Test", "interval", "COUNT", SUM)));

		// Dropping the kept snapshots makes the lookup below give null.
		Counter.reset();
		assertNull(Counter.getPreviousCounterSnapshotByDefinition(def));
	}

	@Test
	public void durableTotalOutlivesTheInterval()
	{
		// The profiler feeds its throughput counters, which are durable, through ThroughputCounters.
		CounterDefinition entries = new CounterDefinition("Test", "durable entries", "COUNT", SUM);
		ThroughputCounters log = new ThroughputCounters();
		log.setObjectCounter(entries);
		log.setTimeCounter(new CounterDefinition("Test", "durable millis", "TOTALS", SUM));
		// Five objects in 200 ms feed the entries counter with 5 and the millis counter with 200.
		log.addObjectsTime(5, 200);
		// Ends the interval after the first batch.
		Counter.getPreviousCounterSnapshots();
		log.addObjectsTime(1, 30);

		DurableCounterDump dump = (DurableCounterDump) Counter.getCounterByDefinition(entries).getCounterDump();

		// The interval value holds only the 1 added since the slice, while the total keeps 5 + 1 =
		// 6.
		assertEquals(1.0, dump.getValue(), 0);
		assertEquals(6, dump.getTotalValue());
	}

	@Test
	public void readingsCombineOverTheirTimeSpan()
	{
		CounterDefinition def = new CounterDefinition("Test", "combined", "COUNT", SUM);
		// The dump server adds the previous interval to the current reading.
		DurableCounterDump current = durable(def, 5, 61000, 30000, 100);
		// The previous reading runs from 1000 for 60000, the current from 61000 for 30000;
		// together 5 + 10 = 15 over 90000, and the total stays 100 because the plain dump has
		// none.
		current.aggCounterDump(plain(def, 10, 1000, 60000));
		assertEquals(15.0, current.getValue(), 0);
		assertEquals(90000, current.getTimeElapsed());
		assertEquals(100, current.getTotalValue());

		// The viewer adds up the same window from two VMs.
		DurableCounterDump all = new DurableCounterDump(def);
		all.aggCounterDump(current);
		// The second VM's window, 1500 to 90500, lies inside 1000 to 91000, so the start stays
		// 1000, the span 90000, and the values and totals add up: 22 and 150.
		all.aggCounterDump(durable(def, 7, 1500, 89000, 50));
		assertEquals(22.0, all.getValue(), 0);
		assertEquals(1000, all.getCountStartTime());
		assertEquals(90000, all.getTimeElapsed());
		assertEquals(150, all.getTotalValue());

		// The dumps added are defined with SUM, yet the receiving dump's MAX or MIN kind decides
		// how they combine.
		CounterDump max = new CounterDump(new CounterDefinition("Test", "combined", "MAX", MAX));
		max.aggCounterDump(plain(def, 8, 1000, 10));
		max.aggCounterDump(plain(def, 3, 1000, 10));
		assertEquals(8.0, max.getValue(), 0);
		CounterDump min = new CounterDump(new CounterDefinition("Test", "combined", "MIN", MIN));
		min.aggCounterDump(plain(def, 8, 1000, 10));
		min.aggCounterDump(plain(def, 3, 1000, 10));
		assertEquals(3.0, min.getValue(), 0);
	}

	@Test
	public void definitionIsTheSameAfterTransferAndListedOnce() throws Exception
	{
		CounterDefinition def = new CounterDefinition("Test", "transfer", "COUNT", SUM);
		// An equal definition made again must not be listed a second time, as the count below
		// checks.
		new CounterDefinition("Test", "transfer", "COUNT", SUM);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(def);
		out.close();
		Object copy = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

		assertEquals(def, copy);
		assertEquals(def.hashCode(), copy.hashCode());
		int cListed = 0;
		VArray all = CounterDefinition.getCounterDefinitions();
		for (int i = 0; i < all.size(); i++)
		{
			cListed += def.equals(all.elementAt(i)) ? 1 : 0;
		}
		assertEquals(1, cListed);
	}

	/**
	 * Gives the snapshot of the definition, or null if none was taken.
	 */
	private static CounterSnapshot snapshotOf(VArray snapshots, CounterDefinition def)
	{
		for (int i = 0; i < snapshots.size(); i++)
		{
			CounterSnapshot snapshot = (CounterSnapshot) snapshots.elementAt(i);
			if (snapshot.getCounterDefinition().equals(def))
			{
				return snapshot;
			}
		}
		return null;
	}

	private static CounterDump plain(CounterDefinition def, double value, long start, long elapsed)
	{
		CounterDump rc = new CounterDump(def);
		rc.setValue(value);
		rc.setCountStartTime(start);
		rc.setTimeElapsed(elapsed);
		return rc;
	}

	private static DurableCounterDump durable(CounterDefinition def, double value, long start, long elapsed, long total)
	{
		DurableCounterDump rc = new DurableCounterDump(def);
		rc.setValue(value);
		rc.setCountStartTime(start);
		rc.setTimeElapsed(elapsed);
		rc.setTotalValue(total);
		return rc;
	}
}
