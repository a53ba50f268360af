/*
 * Checks that StringHashtable looks up and removes keys regardless of case while returning each
 * key as it was put. Checks that HashCache refuses new keys once it holds its limit but still
 * replaces values of keys it has, accepts a null key, treats a limit of zero as no limit, and lets
 * entries be removed while they are walked.
 */
package com.solritra.common.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;

import org.junit.Test;

/**
 * The keyed tables: StringHashtable ignores the case of keys, HashCache holds at most its limit.
 */
public class TablesTest
{
	@Test
	public void stringHashtableIgnoresCaseAndKeepsKeysAsPut()
	{
		StringHashtable t = new StringHashtable();
		t.put("Customer_ID", "1");
		assertEquals("1", t.get("CUSTOMER_ID"));
		assertEquals("Customer_ID", t.getKeys().nextElement());
		for (Enumeration e = t.getKeys(); e.hasMoreElements();)
		{
			// Each removal uses the upper-cased key during the walk, yet must still find the entry
			// and leave the enumeration usable.
			t.remove(((String) e.nextElement()).toUpperCase());
		}
		assertEquals(0, t.size());
	}

	@Test
	public void hashCacheRefusesNewKeysWhenFull()
	{
		HashCache c = new HashCache(2);
		c.put("a", "1");
		c.put(null, "2");
		assertTrue(c.isFull());
		// With two keys held, a third key is refused: put returns null and stores nothing, until
		// the removal below frees a place.
		assertNull(c.put("c", "3"));
		assertFalse(c.containsKey("c"));
		assertEquals("1", c.put("a", "4"));
		assertEquals("2", c.get(null));
		c.remove("a");
		c.put("c", "3");
		assertEquals("3", c.get("c"));
	}

	@Test
	public void hashCacheWithoutLimitAndRemovalWhileWalking()
	{
		HashCache c = new HashCache(0);
		for (int i = 0; i < 1000; i++)
		{
			c.put(Integer.valueOf(i), "v");
		}
		assertFalse(c.isFull());
		for (Enumeration e = c.getEntries(); e.hasMoreElements();)
		{
			c.remove(((HashCacheEntry) e.nextElement()).getKey());
		}
		assertFalse(c.getElements().hasMoreElements());
	}
}
