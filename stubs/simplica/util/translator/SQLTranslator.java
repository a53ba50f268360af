/*
 * Stand-in for simplica.util.translator.SQLTranslator of the simplica utility library (not served
 * by any registry).
 */
package simplica.util.translator;

import java.util.List;

import simplica.util.filter.Filter;

/**
 * Turns filters into SQL conditions for one database dialect.
 */
public interface SQLTranslator
{
	/**
	 * Writes a filter as an SQL condition with '?' parameter markers.
	 *
	 * @param filter the filter
	 * @param params receives the parameter values, in marker order
	 * @return the SQL condition
	 * @throws IllegalArgumentException for a filter kind that has no SQL form
	 */
	String translate(Filter filter, List<Object> params);

	/**
	 * Checks that a name is a plain column name and returns it for use in SQL.
	 *
	 * @param name the column name
	 * @return the name as written in SQL
	 * @throws IllegalArgumentException when the name is not a plain identifier
	 */
	String column(String name);
}
