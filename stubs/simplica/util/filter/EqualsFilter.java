/*
 * Stand-in for simplica.util.filter.EqualsFilter of the simplica utility library (not served by
 * any registry).
 */
package simplica.util.filter;

import simplica.util.DataUtils;

/**
 * Property equals value. Numbers compare by value, so an int property matches a long value.
 */
public class EqualsFilter extends SimpleFilter
{
	/**
	 * @param property the property (or column) tested
	 * @param value the value it must equal; null matches null properties
	 */
	public EqualsFilter(String property, Object value)
	{
		super(property, value);
	}

	public boolean isValid(Object data)
	{
		Object v = DataUtils.getDataObjectValue(property, data);
		if (v == null || value == null)
		{
			return v == value;
		}
		return compare(v, value, false) == 0;
	}
}
