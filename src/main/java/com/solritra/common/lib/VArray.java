package com.solritra.common.lib;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The growable array that rows, lists and results are built on. It has the element operations of
 * a Vector (and is synchronized like one) with the array operations the application needs on top:
 * appending and merging arrays, sorting by a Compare, removing duplicates, taking elements off
 * the front. Like a Vector, its methods lock the array itself, so a caller synchronized on the
 * array may do several operations in a row undisturbed. It is not a java.util.List; toList gives
 * one.
 */
public class VArray<T> implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Holds Objects, not T: addElement takes any Object, so the casts to T are unchecked and a
	 * wrong element type fails only where it is used as T.
	 */
	private Vector<Object> elements;

	public VArray()
	{
		elements = new Vector<Object>();
	}

	public VArray(int initialCapacity)
	{
		elements = new Vector<Object>(initialCapacity);
	}

	public VArray(int initialCapacity, int capacityIncrement)
	{
		elements = new Vector<Object>(initialCapacity, capacityIncrement);
	}

	/**
	 * @param e the elements to hold, in the order the enumeration gives them
	 */
	public VArray(Enumeration e)
	{
		// The enumeration is used up, and a null enumeration throws.
		this();
		while (e.hasMoreElements())
		{
			elements.addElement(e.nextElement());
		}
	}

	/**
	 * @param array the elements to hold, in array order
	 */
	public VArray(Object[] array)
	{
		// Sized to the array so the Vector need not grow; a null array throws.
		this(array.length);
		for (int i = 0; i < array.length; i++)
		{
			elements.addElement(array[i]);
		}
	}

	//==========================================================================
	// Vector operations
	//==========================================================================

	public synchronized int size()
	{
		return elements.size();
	}

	public synchronized boolean isEmpty()
	{
		return elements.isEmpty();
	}

	/**
	 * @throws ArrayIndexOutOfBoundsException if the index is not below size()
	 */
	public synchronized T elementAt(int index)
	{
		return (T) elements.elementAt(index);
	}

	/**
	 * @throws java.util.NoSuchElementException if the array is empty
	 */
	public synchronized T firstElement()
	{
		return (T) elements.firstElement();
	}

	/**
	 * @throws java.util.NoSuchElementException if the array is empty
	 */
	public synchronized T lastElement()
	{
		return (T) elements.lastElement();
	}

	public synchronized void addElement(Object element)
	{
		elements.addElement(element);
	}

	public synchronized void insertElementAt(Object element, int index)
	{
		elements.insertElementAt(element, index);
	}

	public synchronized void setElementAt(Object element, int index)
	{
		elements.setElementAt(element, index);
	}

	public synchronized void removeElementAt(int index)
	{
		elements.removeElementAt(index);
	}

	/**
	 * Removes the first element equal to the given one.
	 *
	 * @return true if an element was removed
	 */
	public synchronized boolean removeElement(Object element)
	{
		return elements.removeElement(element);
	}

	public synchronized void removeAllElements()
	{
		elements.removeAllElements();
	}

	/**
	 * Removes the first element.
	 *
	 * @return the element removed
	 * @throws ArrayIndexOutOfBoundsException if the array is empty
	 */
	public synchronized T removeFirstElement()
	{
		// Both calls run under this array's lock, already held, so no other thread can change the
		// head between them.
		T first = elementAt(0);
		removeElementAt(0);
		return first;
	}

	/**
	 * Makes the array the given size, cutting elements off its end or adding nulls.
	 */
	public synchronized void setSize(int newSize)
	{
		elements.setSize(newSize);
	}

	/**
	 * @return true if an element equals the given one
	 */
	public synchronized boolean contains(Object element)
	{
		return elements.contains(element);
	}

	/**
	 * @return the index of the first element equal to the given one, or -1
	 */
	public synchronized int indexOf(Object element)
	{
		return elements.indexOf(element);
	}

	/**
	 * Copies the elements into the array, which must be large enough.
	 */
	public synchronized void copyInto(Object[] array)
	{
		elements.copyInto(array);
	}

	/**
	 * @return the elements, as "[a, b]"
	 */
	public synchronized String toString()
	{
		return elements.toString();
	}

	//==========================================================================
	// Array operations
	//==========================================================================

	/**
	 * @return a new java.util.List of the elements, in order
	 */
	public synchronized java.util.List<T> toList()
	{
		// The double cast only changes the static type; an element of another type fails only when
		// read as T.
		return new ArrayList<T>((Vector<T>) (Vector) elements);
	}

	/**
	 * Adds all elements of another array at the end; a null array adds nothing.
	 */
	public synchronized void append(VArray other)
	{
		// Appending an array to itself adds nothing rather than doubling the elements.
		if (other == null || other == this)
		{
			return;
		}
		synchronized (this)
		{
			// Locks the other array too, so it cannot change while its elements are copied.
			synchronized (other)
			{
				elements.addAll(other.elements);
			}
		}
	}

	/**
	 * Adds the elements of another array that this one does not hold yet (by equals), in their
	 * order; a null array adds nothing.
	 */
	public synchronized void merge(VArray other)
	{
		if (other == null)
		{
			return;
		}
		// When the other array is this one every element is found, so nothing is added.
		for (int i = 0; i < other.size(); i++)
		{
			Object element = other.elementAt(i);
			// contains walks the whole array for each element, so the time grows with the product
			// of both sizes.
			if (!contains(element))
			{
				addElement(element);
			}
		}
	}

	/**
	 * Merges two arrays of CRMStrings, each in position order, into a new array in position
	 * order; at equal positions the element of the first array comes first.
	 */
	public static VArray sortedMerge(VArray first, VArray second)
	{
		VArray result = new VArray(first.size() + second.size());
		int i = 0;
		int j = 0;
		while (i < first.size() && j < second.size())
		{
			// Both arrays must hold only CRMStrings, each in position order, or the result is not
			// in order.
			CRMString a = (CRMString) first.elementAt(i);
			CRMString b = (CRMString) second.elementAt(j);
			// Strictly less, so at a tie the first array goes first: two elements at position 3
			// come out first's, then second's.
			if (b.getPosition() < a.getPosition())
			{
				result.addElement(b);
				j++;
			}
			else
			{
				result.addElement(a);
				i++;
			}
		}
		// Only one of these two loops adds anything; the other array is already used up.
		while (i < first.size())
		{
			result.addElement(first.elementAt(i++));
		}
		while (j < second.size())
		{
			result.addElement(second.elementAt(j++));
		}
		return result;
	}

	/**
	 * Sorts the array in place. The sort is stable: elements that compare equal keep their order.
	 *
	 * @param compare orders two elements
	 * @param ascending true for ascending order, false for descending
	 */
	public synchronized void sort(final Compare compare, boolean ascending)
	{
		// Wraps the Compare as a Comparator so Collections.sort, a stable merge sort, can use it.
		Comparator<Object> order = new Comparator<Object>()
		{
			public int compare(Object o1, Object o2)
			{
				return compare.compare(o1, o2);
			}
		};
		// The reversed order keeps the sort stable, so equal elements keep their order when
		// descending too.
		Collections.sort(elements, ascending ? order : Collections.reverseOrder(order));
	}

	/**
	 * Sorts the array in place in ascending order by exchanging neighbours, which keeps equal
	 * elements in their order.
	 */
	public synchronized void bubbleSort(Compare compare)
	{
		// Each pass carries the largest remaining element to end, so the next pass can stop one
		// place earlier.
		for (int end = size() - 1; end > 0; end--)
		{
			boolean fSwapped = false;
			for (int i = 0; i < end; i++)
			{
				if (compare.compare(elementAt(i), elementAt(i + 1)) > 0)
				{
					Object tmp = elementAt(i);
					setElementAt(elementAt(i + 1), i);
					setElementAt(tmp, i + 1);
					fSwapped = true;
				}
			}
			// A pass without an exchange means the array is sorted; an array already in order
			// costs a single pass.
			if (!fSwapped)
			{
				break;
			}
		}
	}

	/**
	 * Removes every element that compares equal to an element before it, so each value is held
	 * once, at its first place.
	 */
	public synchronized void removeMultiple(Compare compare)
	{
		for (int i = 0; i < size(); i++)
		{
			// Runs from the end so removing element j does not shift the elements still to be
			// checked in this pass.
			for (int j = size() - 1; j > i; j--)
			{
				// Compared with the element at i, which is never removed here, so the first of
				// each equal group is kept.
				if (compare.compare(elementAt(i), elementAt(j)) == 0)
				{
					removeElementAt(j);
				}
			}
		}
	}

	/**
	 * @return a new array of the elements of this array that match an element of the standard,
	 *         in the order of this array; an element matches when
	 *         compare.compare(standardElement, element) is 0
	 */
	public synchronized VArray<T> getSublist(VArray standard, Compare compare)
	{
		VArray<T> result = new VArray<T>();
		for (int i = 0; i < size(); i++)
		{
			for (int j = 0; j < standard.size(); j++)
			{
				// The standard's element is passed first, so a Compare that is not symmetric must
				// expect it in that place.
				if (compare.compare(standard.elementAt(j), elementAt(i)) == 0)
				{
					result.addElement(elementAt(i));
					// Stops at the first match, so an element is added at most once however many
					// standard elements match it.
					break;
				}
			}
		}
		return result;
	}
}
