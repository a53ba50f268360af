/*
 * Uses List as a queue of ListItem objects. append adds at the tail, insert at the head,
 * moveToTail and remove relocate or drop a given item, and removeHead gives null once the list is
 * empty. Request items match by id through qualified, which lets getQualified find an item from an
 * equal probe. The static debug switch is turned off after every test, because while it is on List
 * refuses an item already held by another list.
 */
package com.solritra.common.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.solritra.common.dump.DumpList;
import com.solritra.common.dump.DumpListItem;

import org.junit.After;
import org.junit.Test;

/**
 * The List used as a queue of ListItems: ends, moves, lookup, membership and dump.
 */
public class ListTest
{
	/** an item answering the request with its id, as a response finds its request */
	private static class Request extends ListItem implements Cloneable
	{
		int id;

		Request(int id)
		{
			// One GUI column holds the id, which gives the dump a row text to show.
			super(1);
			this.id = id;
			setGUIColumnDescription(0, id);
		}

		public boolean qualified(Object o)
		{
			return ((Request) o).id == id;
		}

		Request copy() throws CloneNotSupportedException
		{
			return (Request) clone();
		}
	}

	@After
	public void debugOff()
	{
		List.setDebug(false);
	}

	@Test
	public void insertAtHeadAppendAtTailMoveAndTakeFromHead()
	{
		List list = new List();
		Request r1 = new Request(1);
		Request r2 = new Request(2);
		Request r3 = new Request(3);
		list.append(r2);
		list.insert(r1);
		list.append(r3);
		// The order is now r2, r3, r1, so r2 is the head.
		list.moveToTail(r1);
		assertSame(r2, list.getListHead());
		assertSame(r1, list.getQualified(new Request(1)));
		assertSame(r2, list.removeHead());
		assertFalse(r2.amInList());
		list.remove(r3);
		assertEquals(1, list.itemCount());
		assertTrue(r1.amInList(list));
		assertSame(r1, list.removeHead());
		assertNull(list.removeHead());
	}

	@Test(expected = IllegalStateException.class)
	public void debugRefusesAnItemAlreadyInAList()
	{
		List.setDebug(true);
		Request r = new Request(1);
		new List().append(r);
		new List().append(r);
	}

	@Test
	public void aCopyIsInNoList() throws CloneNotSupportedException
	{
		List.setDebug(true);
		List list = new List();
		Request r = new Request(1);
		list.append(r);
		// The copy is expected to belong to no list, even while debug is on, so it can be appended
		// beside the original.
		Request copy = r.copy();
		assertFalse(copy.amInList());
		list.append(copy);
		assertEquals(2, list.itemCount());
	}

	@Test
	public void dumpShowsTheRowsOfTheItems()
	{
		List list = new List(new String[] { "Id" });
		list.append(new Request(7));
		// A plain object may be appended, but the dump lists only ListItem rows, so one row
		// remains.
		list.append("not an item");
		DumpList dump = (DumpList) list.getDump();
		assertEquals(1, dump.getDumpListItems().size());
		assertEquals("7", ((DumpListItem) dump.getDumpListItems().elementAt(0)).getText());
	}
}
