package com.solritra.common.lib;

import com.solritra.common.dump.Dump;
import com.solritra.common.dump.DumpList;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * An ordered list used as a queue: items are added at the head (insert) or the tail (append),
 * taken from the head, moved to the tail, and found by the object they answer. Items are
 * ListItems, which know the list holding them, or any other objects. Callers that wait for the
 * list to change synchronize on it and use its wait and notify.
 */
public class List extends CRMObject
{
	/** when on, an item that a list already holds cannot be added to a list again */
	private static boolean fDebug = false;

	private String[] dumpHeaders;
	/**
	 * Items can be any objects; a ListItem also records in its list field which list holds it.
	 */
	private LinkedList<Object> items = new LinkedList<Object>();

	public List()
	{
		this(new String[0]);
	}

	/**
	 * @param dumpHeaders the column titles of the list's dump
	 */
	public List(String[] dumpHeaders)
	{
		this.dumpHeaders = dumpHeaders;
	}

	/**
	 * Turns the checking of list operations on or off.
	 */
	public static void setDebug(boolean fDebugIn)
	{
		fDebug = fDebugIn;
	}

	/**
	 * Adds an item at the tail.
	 */
	public synchronized void append(Object item)
	{
		enter(item);
		items.addLast(item);
	}

	/**
	 * Adds an item at the head.
	 */
	public synchronized void insert(Object item)
	{
		enter(item);
		items.addFirst(item);
	}

	private void enter(Object item)
	{
		if (item instanceof ListItem)
		{
			ListItem li = (ListItem) item;
			// Checked only in debug mode; otherwise a second add just points the item at the newer
			// list while the first list still holds it.
			if (fDebug && li.list != null)
			{
				throw new IllegalStateException("Item is already in a list: " + item);
			}
			li.list = this;
		}
	}

	/**
	 * Removes the item (this very object) from the list; an item not held is ignored.
	 */
	public synchronized void remove(Object item)
	{
		for (Iterator<Object> it = items.iterator(); it.hasNext();)
		{
			// Compared by identity, not equals, so an equal but different object is not removed.
			if (it.next() == item)
			{
				it.remove();
				// Only the first occurrence is removed, and the item's link to a list is cleared.
				leave(item);
				return;
			}
		}
	}

	private void leave(Object item)
	{
		if (item instanceof ListItem)
		{
			((ListItem) item).list = null;
		}
	}

	/**
	 * @return the item at the head, or null if the list is empty
	 */
	public synchronized Object getListHead()
	{
		return items.isEmpty() ? null : items.getFirst();
	}

	/**
	 * Takes the item at the head off the list.
	 *
	 * @return the item, or null if the list is empty
	 */
	public synchronized Object removeHead()
	{
		if (items.isEmpty())
		{
			return null;
		}
		Object item = items.removeFirst();
		leave(item);
		return item;
	}

	/**
	 * Moves an item held by the list to its tail; an item not held is ignored.
	 */
	public synchronized void moveToTail(Object item)
	{
		for (Iterator<Object> it = items.iterator(); it.hasNext();)
		{
			if (it.next() == item)
			{
				// The item's list link is left as it is, since the item stays in this list.
				it.remove();
				items.addLast(item);
				return;
			}
		}
	}

	/**
	 * @return the first item, from the head, that the object qualifies: a ListItem whose
	 *         qualified(o) is true, or another object equal to o; null if there is none
	 */
	public synchronized Object getQualified(Object o)
	{
		for (Iterator<Object> it = items.iterator(); it.hasNext();)
		{
			Object item = it.next();
			// Items that are not ListItems must not be null, because equals is called on the item
			// itself.
			if ((item instanceof ListItem) ? ((ListItem) item).qualified(o) : item.equals(o))
			{
				return item;
			}
		}
		return null;
	}

	/**
	 * @return the number of items
	 */
	public synchronized int itemCount()
	{
		return items.size();
	}

	/**
	 * @return a dump listing the rows of the ListItems, in list order
	 */
	public synchronized Dump getDump()
	{
		VArray rows = new VArray(items.size());
		for (Iterator<Object> it = items.iterator(); it.hasNext();)
		{
			Object item = it.next();
			// Only ListItems give rows; other items are left out of the dump.
			if (item instanceof ListItem)
			{
				rows.addElement(((ListItem) item).getDumpListItem());
			}
		}
		return new DumpList(dumpHeaders, rows);
	}
}
