/*
 * Stand-in for simplica.util.translator.DefaultSQLTranslator of the simplica utility library (not
 * served by any registry).
 */
package simplica.util.translator;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import simplica.util.filter.Conjunction;
import simplica.util.filter.Disjunction;
import simplica.util.filter.EqualsFilter;
import simplica.util.filter.Filter;
import simplica.util.filter.GreaterOrEqualFilter;
import simplica.util.filter.LikeFilter;
import simplica.util.sql.SQLFilter;

/**
 * Writes filters as standard SQL; the dialect translators change the few parts that differ.
 */
public class DefaultSQLTranslator implements SQLTranslator
{
	private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_$#]*(\\.[A-Za-z_][A-Za-z0-9_$#]*)?");

	public String translate(Filter filter, List<Object> params)
	{
		if (filter instanceof Conjunction)
		{
			return join(((Conjunction) filter).getFilters(), " AND ", params);
		}
		if (filter instanceof Disjunction)
		{
			return join(((Disjunction) filter).getFilters(), " OR ", params);
		}
		if (filter instanceof SQLFilter)
		{
			return "(" + ((SQLFilter) filter).getSql() + ")";
		}
		if (filter instanceof EqualsFilter)
		{
			EqualsFilter f = (EqualsFilter) filter;
			if (isNullValue(f.getValue()))
			{
				return column(f.getProperty()) + " IS NULL";
			}
			params.add(parameter(f.getValue()));
			return column(f.getProperty()) + " = ?";
		}
		if (filter instanceof LikeFilter)
		{
			LikeFilter f = (LikeFilter) filter;
			String pattern = likePattern((String) f.getValue());
			String col = column(f.getProperty());
			if (f.isIgnoreCase())
			{
				col = "UPPER(" + col + ")";
				pattern = pattern.toUpperCase();
			}
			params.add(pattern);
			return col + " LIKE ?" + likeEscapeClause();
		}
		if (filter instanceof GreaterOrEqualFilter)
		{
			GreaterOrEqualFilter f = (GreaterOrEqualFilter) filter;
			Object value = parameter(f.getValue());
			String col = column(f.getProperty());
			if (f.isIgnoreCase() && value instanceof String)
			{
				col = "UPPER(" + col + ")";
				value = ((String) value).toUpperCase();
			}
			params.add(value);
			return col + " >= ?";
		}
		throw new IllegalArgumentException("No SQL form for filter " + filter.getClass().getName());
	}

	public String column(String name)
	{
		if (name == null || !IDENTIFIER.matcher(name).matches())
		{
			throw new IllegalArgumentException("Not a column name: " + name);
		}
		return name;
	}

	/**
	 * @param value an equality value
	 * @return true if the database stores this value as NULL
	 */
	protected boolean isNullValue(Object value)
	{
		return value == null;
	}

	/**
	 * @return the ESCAPE clause that goes with the patterns of likePattern
	 */
	protected String likeEscapeClause()
	{
		return " ESCAPE '\\'";
	}

	/**
	 * @param c a character of a LIKE pattern
	 * @return true if the database gives it a special meaning in LIKE patterns
	 */
	protected boolean isLikeSpecial(char c)
	{
		return c == '%' || c == '_' || c == '\\';
	}

	/**
	 * Turns a '*' and '?' wildcard pattern into a LIKE pattern, escaping the database's own
	 * wildcards with a backslash.
	 *
	 * @param pattern the wildcard pattern
	 * @return the LIKE pattern
	 */
	protected String likePattern(String pattern)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pattern.length(); i++)
		{
			char c = pattern.charAt(i);
			if (c == '*')
			{
				sb.append('%');
			}
			else if (c == '?')
			{
				sb.append('_');
			}
			else
			{
				if (isLikeSpecial(c))
				{
					sb.append('\\');
				}
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * @param value a filter value
	 * @return the value as passed to JDBC (dates as timestamps)
	 */
	protected Object parameter(Object value)
	{
		if (value instanceof Date && !(value instanceof java.sql.Date) && !(value instanceof Timestamp))
		{
			return new Timestamp(((Date) value).getTime());
		}
		return value;
	}

	private String join(Filter[] filters, String operator, List<Object> params)
	{
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < filters.length; i++)
		{
			if (i > 0)
			{
				sb.append(operator);
			}
			sb.append(translate(filters[i], params));
		}
		return sb.append(')').toString();
	}
}
