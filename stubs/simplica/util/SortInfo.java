/*
 * Stand-in for simplica.util.SortInfo of the simplica utility library (not served by any
 * registry).
 */
package simplica.util;

import java.io.Serializable;

/**
 * One sort key: a property (or column) name and a direction.
 */
public class SortInfo implements Serializable
{
	private final String property;
	private final boolean ascending;

	/**
	 * @param property the property or column to sort by
	 * @param ascending true for ascending order
	 */
	public SortInfo(String property, boolean ascending)
	{
		this.property = property;
		this.ascending = ascending;
	}

	/**
	 * @return the property or column to sort by
	 */
	public String getProperty()
	{
		return property;
	}

	/**
	 * @return true for ascending order
	 */
	public boolean isAscending()
	{
		return ascending;
	}
}
