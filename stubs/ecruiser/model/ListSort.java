/*
 * Stand-in for ecruiser.model.ListSort of the ecruiser JSF component library (not served by any
 * registry).
 */
package ecruiser.model;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import simplica.util.DataUtils;
import simplica.util.SortInfo;

/**
 * Sorts data objects (beans or maps) by a list of sort keys; nulls come first, strings compare
 * ignoring case.
 */
public class ListSort implements Comparator<Object>
{
	private final List<SortInfo> sortInfo;

	/**
	 * @param sortInfo the sort keys, first one first
	 */
	public ListSort(List<SortInfo> sortInfo)
	{
		this.sortInfo = sortInfo;
	}

	/**
	 * @param list the data objects to sort, in place
	 */
	public void sort(List list)
	{
		Collections.sort(list, this);
	}

	public int compare(Object a, Object b)
	{
		for (SortInfo s : sortInfo)
		{
			Object va = DataUtils.getDataObjectValue(s.getProperty(), a);
			Object vb = DataUtils.getDataObjectValue(s.getProperty(), b);
			int c;
			if (va == null || vb == null)
			{
				c = va == null ? (vb == null ? 0 : -1) : 1;
			}
			else if (va instanceof String && vb instanceof String)
			{
				c = ((String) va).compareToIgnoreCase((String) vb);
			}
			else
			{
				c = ((Comparable) va).compareTo(vb);
			}
			if (c != 0)
			{
				return s.isAscending() ? c : -c;
			}
		}
		return 0;
	}
}
