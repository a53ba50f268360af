package com.soltedex.connect.common.lib;

import com.solritra.common.lib.VArray;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * A set of long ids (customer, instance, node ids...) kept in ascending order. Adding an id
 * twice keeps it once.
 */
public class LongDictionary
{
	/**
	 * The TreeSet gives ascending iteration and drops duplicate ids.
	 */
	private TreeSet<Long> ids = new TreeSet<Long>();

	/**
	 * Adds the id.
	 *
	 * @return true if the id was not yet in the set
	 */
	public boolean put(long id)
	{
		return ids.add(Long.valueOf(id));
	}

	/**
	 * Removes the id.
	 *
	 * @return true if the id was in the set
	 */
	public boolean remove(long id)
	{
		return ids.remove(Long.valueOf(id));
	}

	public int size()
	{
		return ids.size();
	}

	public boolean isEmpty()
	{
		return ids.isEmpty();
	}

	/**
	 * @return the ids in ascending order
	 */
	public long[] getElements()
	{
		long[] result = new long[ids.size()];
		int i = 0;
		for (Iterator<Long> it = ids.iterator(); it.hasNext();)
		{
			result[i++] = it.next().longValue();
		}
		return result;
	}

	/**
	 * Removes every id of the other set from this one.
	 *
	 * @return the number of ids removed
	 */
	public int subtract(LongDictionary other)
	{
		int before = ids.size();
		// Ids of the other set that are missing here are ignored. They do not count toward the
		// result.
		ids.removeAll(other.ids);
		return before - ids.size();
	}

	/**
	 * Joins the ids into lists for SQL IN clauses: each String holds at most maxElements ids in
	 * ascending order, separated by the separator, e.g. "1,2,3" and "4,5" for 5 ids packed by 3.
	 *
	 * @param separator text placed between two ids
	 * @param maxElements the most ids in one String
	 * @return the lists, empty when there are no ids
	 */
	public VArray packElements(String separator, int maxElements)
	{
		VArray lists = new VArray();
		StringBuffer list = new StringBuffer();
		int count = 0;
		for (Iterator<Long> it = ids.iterator(); it.hasNext();)
		{
			// A full list is stored only when another id arrives. So an exact multiple adds no
			// empty string: 6 ids packed by 3 give "1,2,3" and "4,5,6".
			if (count == maxElements)
			{
				lists.addElement(list.toString());
				list.setLength(0);
				count = 0;
			}
			// The separator goes only between ids, never first or last.
			if (count > 0)
			{
				list.append(separator);
			}
			list.append(it.next().longValue());
			count++;
		}
		// Stores the last, possibly short, list. With no ids nothing is added.
		if (count > 0)
		{
			lists.addElement(list.toString());
		}
		return lists;
	}
}
