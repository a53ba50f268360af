/*
 * Exercises VArray: growth past its initial capacity, insertion and removal, merge against append,
 * sorting, removal of equal elements, filtering against a list of standards, and the static
 * sortedMerge. merge adds only elements not yet present, while append adds all. Sorting runs in
 * both directions and as a bubble sort. The byLength comparator drives most cases and orders
 * strings by length alone, so strings of equal length show whether their order is kept.
 */
package com.solritra.common.lib;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * The array operations that lists and results rest on.
 */
public class VArrayTest
{
	private static final Compare byLength = new Compare()
	{
		public int compare(Object obj1, Object obj2)
		{
			// The length difference is negative, zero or positive; "a" and "b" compare equal.
			return ((String) obj1).length() - ((String) obj2).length();
		}
	};

	private static VArray<String> of(String... elements)
	{
		return new VArray<String>(elements);
	}

	@Test
	public void growsPastItsCapacityAndRemovesFromTheFront()
	{
		VArray<String> v = new VArray<String>(1);
		v.addElement("b");
		v.addElement("c");
		v.insertElementAt("a", 0);
		assertEquals("[a, b, c]", v.toString());
		assertEquals("a", v.removeFirstElement());
		v.removeElement("c");
		assertEquals(Arrays.asList("b"), v.toList());
	}

	@Test
	public void mergeAddsOnlyMissingElementsAndAppendAddsAll()
	{
		VArray<String> v = of("a", "b");
		v.merge(of("b", "c"));
		v.merge(null);
		assertEquals("[a, b, c]", v.toString());
		v.append(of("a"));
		assertEquals("[a, b, c, a]", v.toString());
	}

	@Test
	public void sortIsStableInBothDirections()
	{
		VArray<String> v = of("ccc", "a", "bb", "b");
		v.sort(byLength, true);
		assertEquals("[a, b, bb, ccc]", v.toString());
		v.sort(byLength, false);
		// Descending still keeps a before b, the order left by the ascending sort, which shows the
		// sort is stable.
		assertEquals("[ccc, bb, a, b]", v.toString());
		v.bubbleSort(byLength);
		assertEquals("[a, b, bb, ccc]", v.toString());
	}

	@Test
	public void removeMultipleKeepsTheFirstOfEqualElements()
	{
		VArray<String> v = of("x", "yy", "z", "ww", "q");
		// x, z and q share one length and yy and ww another, so only the first of each group
		// stays.
		v.removeMultiple(byLength);
		assertEquals("[x, yy]", v.toString());
	}

	@Test
	public void getSublistKeepsElementsMatchingTheStandard()
	{
		VArray<String> v = of("a", "bb", "ccc");
		// Only elements whose length matches some standard, 3 or 1 here, are kept, so "bb" is left
		// out.
		assertEquals("[a, ccc]", v.getSublist(of("xxx", "y"), byLength).toString());
	}

	@Test
	public void sortedMergeKeepsPositionOrder()
	{
		// The merged result is expected to follow the first number given to each CRMString, 0, 5,
		// 10, 20, interleaving the two arrays.
		VArray first = new VArray(new Object[] { new CRMString("a", 0, 1), new CRMString("c", 10, 11) });
		VArray second = new VArray(new Object[] { new CRMString("b", 5, 6), new CRMString("d", 20, 21) });
		VArray merged = VArray.sortedMerge(first, second);
		assertEquals("[a, b, c, d]", merged.toString());
	}
}
