/*
 * Stand-in for simplica.util.filter.FilterFactory of the simplica utility library (not served by
 * any registry): only the members that this project calls.
 */
package simplica.util.filter;

/**
 * Short hands that build filters.
 */
public class FilterFactory
{
	/**
	 * @param property the property (or column)
	 * @param value the value it must equal
	 * @return property = value
	 */
	public static Filter eq(String property, Object value)
	{
		return new EqualsFilter(property, value);
	}

	/**
	 * @param property the property (or column)
	 * @param pattern the pattern, with '*' and '?' wildcards
	 * @param ignoreCase true to match ignoring case
	 * @return property like pattern
	 */
	public static Filter like(String property, String pattern, boolean ignoreCase)
	{
		return new LikeFilter(property, pattern, ignoreCase);
	}

	/**
	 * @param property the property (or column)
	 * @param value the lower bound, included
	 * @param ignoreCase true to compare strings ignoring case
	 * @return property &gt;= value
	 */
	public static Filter ge(String property, Object value, boolean ignoreCase)
	{
		return new GreaterOrEqualFilter(property, value, ignoreCase);
	}
}
