/*
 * Stand-in for simplica.util.sql.SQLFilter of the simplica utility library (not served by any
 * registry).
 */
package simplica.util.sql;

import simplica.util.filter.Filter;

/**
 * A condition given as a ready SQL fragment, used as it is in the WHERE clause of SQL backed data
 * models. It cannot be tested in memory.
 */
public class SQLFilter implements Filter
{
	private final String sql;

	/**
	 * @param sql the SQL condition
	 */
	public SQLFilter(String sql)
	{
		this.sql = sql;
	}

	/**
	 * @return the SQL condition
	 */
	public String getSql()
	{
		return sql;
	}

	/**
	 * @throws UnsupportedOperationException always: an SQL condition only runs in the database
	 */
	public boolean isValid(Object data)
	{
		throw new UnsupportedOperationException("An SQL filter can only be applied by the database");
	}
}
