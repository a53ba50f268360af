package com.solritra.persistence.query;

import java.util.List;

/**
 * A condition of a query, written as an SQL condition whose values are parameters.
 */
public abstract class ALogicalExpr
{
	/**
	 * Writes the condition.
	 *
	 * @param sql the statement being written, which the condition is appended to
	 * @param operands takes the values of the condition's '?' parameters, in order
	 */
	public abstract void appendSQL(StringBuffer sql, List operands);
}
