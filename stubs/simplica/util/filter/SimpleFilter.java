/*
 * Stand-in for simplica.util.filter.SimpleFilter of the simplica utility library (not served by
 * any registry).
 */
package simplica.util.filter;

/**
 * A condition on one property of the data objects, against one value.
 */
public abstract class SimpleFilter implements Filter
{
	/** The property (or column) tested. */
	protected String property;
	/** The value it is tested against. */
	protected Object value;

	/**
	 * @param property the property (or column) tested
	 * @param value the value it is tested against
	 */
	public SimpleFilter(String property, Object value)
	{
		this.property = property;
		this.value = value;
	}

	/**
	 * @return the property (or column) tested
	 */
	public String getProperty()
	{
		return property;
	}

	/**
	 * @return the value it is tested against
	 */
	public Object getValue()
	{
		return value;
	}

	/**
	 * Compares two property values: numbers by their numeric value, strings optionally ignoring
	 * case, other values by their natural order.
	 *
	 * @param a the first value, not null
	 * @param b the second value, not null
	 * @param ignoreCase true to compare strings ignoring case
	 * @return a negative number, zero or a positive number as a is less, equal or greater
	 */
	static int compare(Object a, Object b, boolean ignoreCase)
	{
		if (a instanceof Number && b instanceof Number)
		{
			return new java.math.BigDecimal(a.toString()).compareTo(new java.math.BigDecimal(b.toString()));
		}
		if (a instanceof java.util.Date && b instanceof java.util.Date)
		{
			return Long.compare(((java.util.Date) a).getTime(), ((java.util.Date) b).getTime());
		}
		if (a instanceof String || b instanceof String)
		{
			return ignoreCase ? a.toString().compareToIgnoreCase(b.toString()) : a.toString().compareTo(b.toString());
		}
		return ((Comparable) a).compareTo(b);
	}
}
