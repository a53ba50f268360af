package com.soltedex.connect.common.lib;

import com.solritra.common.lib.CRMObject;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A relatively lean and mean hashtable that wraps around Hashtable, but has
 * simple getters and setters for handling primitive longs without callers
 * needing to box the long into an Object.
 */
public class LongHashtable extends CRMObject implements Cloneable, Serializable
{
	/**
	 * Every key is a boxed Long built from the long argument, so lookups by long match entries
	 * stored by long.
	 */
	private Hashtable table;

	/**
	 * Constructs a long hashtable with default params.
	 */
	public LongHashtable()
	{
		this.table = new Hashtable();
	}

	/**
	 * Constructs a long hashtable with a fixed initial capacity.
	 * 
	 * @param initialCapacity
	 */
	public LongHashtable(int initialCapacity)
	{
		this.table = new Hashtable(initialCapacity);
	}

	/**
	 * Clears the table completely.
	 */
	public void clear()
	{
		this.table.clear();
	}

	/**
	 * Value exists in the table?
	 * 
	 * @param value
	 *            Object to search for.
	 * @return True if the value is found somewhere in the table.
	 */
	public boolean contains(Object value)
	{
		// Searches values, not keys, by scanning every entry.
		return this.table.contains(value);
	}

	/**
	 * Key exists in the table?
	 * 
	 * @param key
	 *            Long key value.
	 * @return True if the value specified is a key in the table.
	 */
	public boolean containsKey(long key)
	{
		return this.table.containsKey(new Long(key));
	}

	/**
	 * <p>
	 * Get the value stored at the given key.
	 * </p>
	 * 
	 * @param key
	 *            Long key value.
	 * @return Object value, if it exists. null otherwise.
	 */
	public Object get(long key)
	{
		return this.table.get(new Long(key));
	}

	/**
	 * Retrieves all elements in the table.
	 * 
	 * @return Enumeration of elements stored in the table.
	 */
	public Enumeration getElements()
	{
		return this.table.elements();
	}

	/**
	 * <p>
	 * Gets the list of keys stored in this table.
	 * </p>
	 * <p>
	 * <b>Risky!! </b> A long[] array is returned since based on how this method
	 * gets called - if none of the value keys exist in the table, this method
	 * returns empty. However, if it returns a Long[] - then callers will have to
	 * externally check for non-null and then move on since an empty, but
	 * non-null array returned is semantically different from empty.
	 * </p>
	 * 
	 * @return List of long-values for keys , useful for iterating over the
	 *         table.
	 */
	public long[] getKeys()
	{
		// The array is sized before the keys are enumerated. Changes made by another thread
		// between the two calls make the count and the enumeration disagree.
		long[] elements = new long[this.table.size()];
		Enumeration e = this.table.keys();
		for (int i = 0; i < elements.length; i++)
		{
			Debug.kcassert(e.hasMoreElements());
			// The key order is whatever Hashtable's enumeration gives. It is not sorted.
			elements[i] = ((Long) e.nextElement()).longValue();
		}
		return elements;
	}

	/**
	 * Is the table empty?
	 * 
	 * @return True if the table has no elements.
	 */
	public boolean isEmpty()
	{
		return this.table.isEmpty();
	}

	/**
	 * <p>
	 * Puts a value into the table for the specified key.
	 * </p>
	 * 
	 * @param key
	 *            Long key value.
	 * @param value
	 *            Value to store.
	 * @return The old value of the key, or null if it didn't have one.
	 *         Replacing values is allowed, but beware!
	 */
	public Object put(long key, Object value)
	{
		// Hashtable rejects a null value with NullPointerException.
		return this.table.put(new Long(key), value);
	}

	/**
	 * <p>
	 * Removes the table entry for the specified key.
	 * </p>
	 * 
	 * @param key
	 *            Long key value.
	 * @return The value stored before removing, or null if not found.
	 */
	public Object remove(long key)
	{
		return this.table.remove(new Long(key));
	}

	/**
	 * Retrieves the number of elements in the table.
	 * 
	 * @return # of elements stored in the table.
	 */
	public int size()
	{
		return this.table.size();
	}

	/**
	 * Retrieves the string representation of the long hash table.
	 * 
	 * @return String form of the elements contained.
	 */
	public String toString()
	{
		return this.table.toString();
	}

	/**
	 * <p>
	 * Clone the LongHashtable. The elements it contains are copied by simple
	 * reference assignment and not by calling clone directly.
	 * </p>
	 * 
	 * @return Clone of the table.
	 * @see java.lang.Object#clone()
	 */
	public Object clone()
	{
		LongHashtable lht = new LongHashtable();
		// Shallow copy: the keys and values are shared with the original. Only the table structure
		// is separate.
		lht.table = (Hashtable) this.table.clone();
		return lht;
	}
}
