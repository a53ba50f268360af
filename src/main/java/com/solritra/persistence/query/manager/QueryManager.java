package com.solritra.persistence.query.manager;

import com.solritra.persistence.database.DatabaseServer;
import com.solritra.persistence.metadata.ServerClassManager;
import com.solritra.persistence.query.QueryResult;
import com.solritra.persistence.query.QuerySpec;
import com.solritra.persistence.query.analyzer.SQLAnalyzer;
import com.solritra.persistence.transaction.Transaction;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs queries on the connection of the current transaction.
 */
public final class QueryManager
{
	private QueryManager()
	{
	}

	/**
	 * Runs a query. The caller reads the rows from the statement's result set and closes the
	 * statement.
	 *
	 * @param querySpec the query
	 * @return the statement, already run
	 */
	public static Statement getQueryStatement(QuerySpec querySpec)
	{
		// This query takes no lock. The QueryResult made here is not handed back, so the caller
		// reads the raw rows of the result set.
		return executeQuery(querySpec, false, new QueryResult(ServerClassManager.get()));
	}

	/**
	 * Runs a query with no row limit. A database error aborts the transaction.
	 *
	 * @param querySpec the query
	 * @param forUpdate true to lock the rows read until the transaction ends
	 * @param queryResult told the table and the columns of the result
	 * @return the statement, already run, for the caller to read and close
	 */
	public static PreparedStatement executeQuery(QuerySpec querySpec, boolean forUpdate, QueryResult queryResult)
	{
		List operands = new ArrayList();
		// No DISTINCT and no row limit; the list of translated select items is not kept.
		String sql = SQLAnalyzer.generateSQL(querySpec, forUpdate, false, Integer.MAX_VALUE,
			DatabaseServer.getInstance().getServerType(), queryResult, operands, new ArrayList());
		PreparedStatement stmt = null;
		try
		{
			// getConnection throws PersistenceException when the thread has no transaction.
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < operands.size(); i++)
			{
				// Parameters start at 1 and are bound in the order appendSQL added them, which
				// matches the order of the '?' marks.
				stmt.setObject(i + 1, operands.get(i));
			}
			// The caller gets the rows through getResultSet.
			stmt.execute();
			return stmt;
		}
		catch (SQLException e)
		{
			// The caller never gets the statement on failure, so it is closed here. abort marks
			// the transaction so that a later commit fails.
			close(stmt);
			throw Transaction.abort(null, e);
		}
	}

	/**
	 * Closes a statement; a failure to close is of no interest to the caller.
	 *
	 * @param stmt the statement, or null
	 */
	public static void close(Statement stmt)
	{
		// A SQLException from close is dropped.
		try
		{
			if (stmt != null)
			{
				stmt.close();
			}
		}
		catch (SQLException e)
		{
		}
	}
}
