package com.soltedex.connect.server.test;

import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.TransactionManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Statements and queries of the tests, with their parameters, in the database of
 * database.properties.
 */
public class Sql
{
	/**
	 * Runs the statement and commits it.
	 */
	public static void sql(String statement, Object... params) throws Exception
	{
		// Each call uses a transaction manager of its own and closes it even when the statement
		// fails. The commit is reached only when the update succeeds.
		TransactionManager tm = Database.getDB().getTransactionManager();
		try
		{
			PreparedStatement ps = prepare(tm, statement, params);
			ps.executeUpdate();
			tm.releaseStatement(ps);
			tm.commit();
		}
		finally
		{
			tm.close();
		}
	}

	/**
	 * The first column of the query's first row (null when there is none).
	 */
	public static Object value(String query, Object... params) throws Exception
	{
		TransactionManager tm = Database.getDB().getTransactionManager();
		try
		{
			PreparedStatement ps = prepare(tm, query, params);
			ResultSet rs = ps.executeQuery();
			// Rows after the first are ignored.
			Object value = rs.next() ? rs.getObject(1) : null;
			tm.releaseStatement(ps);
			return value;
		}
		finally
		{
			tm.close();
		}
	}

	/**
	 * The first column of the query's first row as a number (0 when there is none).
	 */
	public static long count(String query, Object... params) throws Exception
	{
		Object value = value(query, params);
		// A SQL NULL in the first column also gives 0. A column that is not numeric throws
		// ClassCastException.
		return value == null ? 0 : ((Number) value).longValue();
	}

	private static PreparedStatement prepare(TransactionManager tm, String statement, Object... params) throws Exception
	{
		PreparedStatement ps = tm.prepareStatement(statement);
		// JDBC parameters are numbered from 1.
		for (int i = 0; i < params.length; i++)
			ps.setObject(i + 1, params[i]);
		return ps;
	}
}
