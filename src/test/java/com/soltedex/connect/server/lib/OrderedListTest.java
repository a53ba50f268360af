/*
 * Drains an OrderedList head by head to check its order, and checks what an empty list reports.
 */
package com.soltedex.connect.server.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The timer's list of work, ordered by due time.
 */
public class OrderedListTest
{
	@Test
	public void headIsLowestKeyAndEqualKeysKeepTheirOrder()
	{
		OrderedList list = new OrderedList();
		list.insert(30, "c");
		list.insert(10, "a1");
		list.insert(20, "b");
		// A second entry at key 10, inserted after a1, must come out after a1 though both share
		// the lowest key.
		list.insert(10, "a2");
		String order = "";
		while (list.getListHeadObject() != null)
		{
			order += list.getListHeadKey() + ":" + list.getListHeadObject() + " ";
			list.removeListHead();
		}
		assertEquals("10:a1 10:a2 20:b 30:c ", order);
	}

	@Test
	public void emptyListHasNoHead()
	{
		OrderedList list = new OrderedList();
		assertNull(list.getListHeadObject());
		assertEquals(0, list.getListHeadKey());
		list.removeListHead();
	}
}
