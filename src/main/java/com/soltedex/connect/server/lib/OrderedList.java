package com.soltedex.connect.server.lib;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Objects kept in ascending order of a long key; objects with equal keys stay in the order they
 * were inserted. Not synchronized: callers lock the list.
 */
public class OrderedList
{
	private LinkedList<Entry> entries = new LinkedList<Entry>();

	private static class Entry
	{
		long key;
		Object object;

		Entry(long key, Object object)
		{
			this.key = key;
			this.object = object;
		}
	}

	/**
	 * Inserts the object after every object whose key is lower or equal.
	 */
	public void insert(long key, Object object)
	{
		// Keys mostly come in rising order, so the place is searched from the end.
		ListIterator<Entry> it = entries.listIterator(entries.size());
		while (it.hasPrevious())
		{
			// Stops at the last entry with a key lower or equal. next() then moves the iterator
			// back after it, so add inserts behind it. Inserting 3 into 1, 3, 3 goes after the
			// second 3.
			if (it.previous().key <= key)
			{
				it.next();
				break;
			}
		}
		// When no key is lower or equal, the iterator is at the start and the entry becomes the
		// head.
		it.add(new Entry(key, object));
	}

	/**
	 * @return the object with the lowest key, or null when the list is empty
	 */
	public Object getListHeadObject()
	{
		return entries.isEmpty() ? null : entries.getFirst().object;
	}

	/**
	 * @return the lowest key, or 0 when the list is empty
	 */
	public long getListHeadKey()
	{
		// An empty list and a head key of 0 look the same here; getListHeadObject tells them
		// apart.
		return entries.isEmpty() ? 0 : entries.getFirst().key;
	}

	/**
	 * Removes the object with the lowest key, if any.
	 */
	public void removeListHead()
	{
		if (!entries.isEmpty())
		{
			entries.removeFirst();
		}
	}
}
