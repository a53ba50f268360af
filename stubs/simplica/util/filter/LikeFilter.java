/*
 * Stand-in for simplica.util.filter.LikeFilter of the simplica utility library (not served by
 * any registry).
 */
package simplica.util.filter;

import java.util.regex.Pattern;

import simplica.util.DataUtils;

/**
 * Property matches a pattern where '*' stands for any run of characters and '?' for one
 * character; null properties never match.
 */
public class LikeFilter extends SimpleFilter
{
	private final boolean ignoreCase;
	private transient Pattern regex;

	/**
	 * A case sensitive pattern filter.
	 *
	 * @param property the property (or column) tested
	 * @param pattern the pattern, with '*' and '?' wildcards
	 */
	public LikeFilter(String property, String pattern)
	{
		this(property, pattern, false);
	}

	/**
	 * @param property the property (or column) tested
	 * @param pattern the pattern, with '*' and '?' wildcards
	 * @param ignoreCase true to match ignoring case
	 */
	public LikeFilter(String property, String pattern, boolean ignoreCase)
	{
		super(property, pattern);
		this.ignoreCase = ignoreCase;
	}

	/**
	 * @return true to match ignoring case
	 */
	public boolean isIgnoreCase()
	{
		return ignoreCase;
	}

	public boolean isValid(Object data)
	{
		Object v = DataUtils.getDataObjectValue(property, data);
		if (v == null)
		{
			return false;
		}
		if (regex == null)
		{
			StringBuilder sb = new StringBuilder();
			for (String part : ((String) value).split("(?<=[*?])|(?=[*?])"))
			{
				sb.append("*".equals(part) ? ".*" : "?".equals(part) ? "." : Pattern.quote(part));
			}
			regex = Pattern.compile(sb.toString(), ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL : Pattern.DOTALL);
		}
		return regex.matcher(v.toString()).matches();
	}
}
