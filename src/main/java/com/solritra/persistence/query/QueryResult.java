package com.solritra.persistence.query;

import com.solritra.persistence.metadata.IServerClassManager;
import com.solritra.persistence.metadata.ServerClassDesc;
import com.solritra.persistence.metadata.ServerFieldDesc;
import com.solritra.persistence.metadata.api.IFieldDesc;
import com.solritra.persistence.persistenceobject.SimpleObject;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

/**
 * Turns the rows of a query into objects. The SQL analyzer tells it the query's table and
 * columns when it writes the statement; the class of the objects is the one that the class
 * manager has registered for the table.
 */
public class QueryResult
{
	private final IServerClassManager classManager;
	private String tableName;
	private List<IFieldDesc> columns;

	/**
	 * @param classManager the manager that knows the classes of the tables
	 */
	public QueryResult(IServerClassManager classManager)
	{
		this.classManager = classManager;
	}

	/**
	 * @param tableName the table the query reads
	 * @param columns the fields of the result's columns, in order
	 */
	public void setQuery(String tableName, List<IFieldDesc> columns)
	{
		this.tableName = tableName;
		this.columns = columns;
	}

	/**
	 * Makes an object of the current row; the fields not read stay null.
	 *
	 * @param rs the result, on a row
	 * @return the object
	 * @throws SQLException on a database error
	 */
	public SimpleObject nextObject(ResultSet rs) throws SQLException
	{
		// The class is looked up by the table set by setQuery, so setQuery must have run before
		// the first row is read.
		ServerClassDesc classDesc = (ServerClassDesc) classManager.getClassDescByTableName(tableName);
		// One slot per field of the class; slots of fields not selected stay null.
		Object[] values = new Object[classDesc.getFieldCount()];
		for (int i = 0; i < columns.size(); i++)
		{
			ServerFieldDesc fieldDesc = (ServerFieldDesc) columns.get(i);
			// JDBC columns start at 1 and follow the select order. Selecting the fields with ids 3
			// and 0 fills values[3] from column 1 and values[0] from column 2.
			values[fieldDesc.getId()] = readValue(rs, i + 1, fieldDesc.getSQLType());
		}
		SimpleObject object = (SimpleObject) classDesc.newObject();
		object.load(values);
		return object;
	}

	/**
	 * Reads a column as the Java type of its SQL type, so that the value does not depend on the
	 * driver: Integer, BigDecimal, Timestamp or String.
	 */
	private static Object readValue(ResultSet rs, int column, int sqlType) throws SQLException
	{
		switch (sqlType)
		{
			case Types.INTEGER:
				int value = rs.getInt(column);
				// getInt gives 0 for SQL NULL; wasNull tells the two apart, so NULL stays null.
				return rs.wasNull() ? null : Integer.valueOf(value);
			case Types.DECIMAL:
				return rs.getBigDecimal(column);
			case Types.TIMESTAMP:
				return rs.getTimestamp(column);
			default:
				// Every other type, VARCHAR included, is read as a String.
				return rs.getString(column);
		}
	}
}
