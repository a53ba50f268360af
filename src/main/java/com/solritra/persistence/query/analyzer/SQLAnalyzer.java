package com.solritra.persistence.query.analyzer;

import com.solritra.persistence.database.ServerType;
import com.solritra.persistence.metadata.api.IFieldDesc;
import com.solritra.persistence.query.QueryResult;
import com.solritra.persistence.query.QuerySpec;

import java.util.List;

/**
 * Writes the SQL of a query in the dialect of the database server.
 */
public final class SQLAnalyzer
{
	private SQLAnalyzer()
	{
	}

	/**
	 * Writes the SELECT statement of a query, e.g.
	 * "SELECT SURVEYID, NAME FROM SURVEY WHERE (COMPANYID = ?) AND (DEPARTMENTID IN (?, ?))".
	 * The columns are named without a table prefix, so a result column's label is its column name.
	 *
	 * @param querySpec the query
	 * @param forUpdate true to lock the rows read until the transaction ends
	 * @param distinct true to leave out repeated rows
	 * @param maxRows the most rows to read; Integer.MAX_VALUE for no limit
	 * @param serverType the dialect
	 * @param queryResult told the table and the result's columns
	 * @param operands takes the values of the '?' parameters, in order
	 * @param translatedSelectItems takes the SQL of each result column, in order
	 * @return the statement
	 */
	public static String generateSQL(QuerySpec querySpec, boolean forUpdate, boolean distinct, int maxRows,
		ServerType serverType, QueryResult queryResult, List operands, List translatedSelectItems)
	{
		// Only Integer.MAX_VALUE means no limit; any other value, zero included, writes a limit
		// clause for the dialects handled below.
		boolean limited = maxRows != Integer.MAX_VALUE;
		StringBuffer sql = new StringBuffer("SELECT ");
		if (distinct)
		{
			sql.append("DISTINCT ");
		}
		// SQL Server puts the limit after SELECT and DISTINCT, e.g. "SELECT DISTINCT TOP 10 A, B
		// FROM T".
		if (limited && serverType == ServerType.MSSQLSERVER)
		{
			sql.append("TOP ").append(maxRows).append(' ');
		}
		List<IFieldDesc> selectItems = querySpec.getSelectItems();
		for (int i = 0; i < selectItems.size(); i++)
		{
			String item = selectItems.get(i).getColumnName();
			translatedSelectItems.add(item);
			sql.append(i > 0 ? ", " : "").append(item);
		}
		String tableName = querySpec.getClassDesc().getTableName();
		// The result gets the columns in the order they are written here, so it can read field i
		// from column i + 1.
		queryResult.setQuery(tableName, selectItems);
		sql.append(" FROM ").append(tableName);
		if (forUpdate && serverType == ServerType.MSSQLSERVER)
		{
			// SQL Server locks with a table hint after the table name instead of a FOR UPDATE at
			// the end.
			sql.append(" WITH (UPDLOCK)");
		}
		if (querySpec.getCondition() != null)
		{
			sql.append(" WHERE ");
			querySpec.getCondition().appendSQL(sql, operands);
		}
		List<IFieldDesc> orderItems = querySpec.getOrderItems();
		for (int i = 0; i < orderItems.size(); i++)
		{
			sql.append(i > 0 ? ", " : " ORDER BY ").append(orderItems.get(i).getColumnName());
		}
		// MySQL and DB2 put the limit after ORDER BY, so the rows are sorted before they are cut.
		if (limited && serverType == ServerType.MYSQL)
		{
			sql.append(" LIMIT ").append(maxRows);
		}
		else if (limited && serverType == ServerType.DB2)
		{
			sql.append(" FETCH FIRST ").append(maxRows).append(" ROWS ONLY");
		}
		else if (limited && serverType == ServerType.ORACLE)
		{
			// Oracle filters ROWNUM on a subquery so the limit applies after the sort, e.g.
			// "SELECT * FROM (SELECT A FROM T ORDER BY A) WHERE ROWNUM <= 10".
			sql.insert(0, "SELECT * FROM (").append(") WHERE ROWNUM <= ").append(maxRows);
		}
		// FOR UPDATE comes last, after any limit clause.
		if (forUpdate && serverType != ServerType.MSSQLSERVER)
		{
			sql.append(" FOR UPDATE");
		}
		return sql.toString();
	}
}
