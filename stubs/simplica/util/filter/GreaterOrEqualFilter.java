/*
 * Part of the stand-in for the simplica utility library (not served by any registry): the filter
 * that FilterFactory.ge builds.
 */
package simplica.util.filter;

import simplica.util.DataUtils;

/**
 * Property greater than or equal to a value; null properties never match.
 */
public class GreaterOrEqualFilter extends SimpleFilter
{
	private final boolean ignoreCase;

	/**
	 * @param property the property (or column) tested
	 * @param value the lower bound, included
	 * @param ignoreCase true to compare strings ignoring case
	 */
	public GreaterOrEqualFilter(String property, Object value, boolean ignoreCase)
	{
		super(property, value);
		this.ignoreCase = ignoreCase;
	}

	/**
	 * @return true to compare strings ignoring case
	 */
	public boolean isIgnoreCase()
	{
		return ignoreCase;
	}

	public boolean isValid(Object data)
	{
		Object v = DataUtils.getDataObjectValue(property, data);
		return v != null && compare(v, value, ignoreCase) >= 0;
	}
}
