package com.solritra.persistence.transaction;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The database connection of one transaction, as a connection provider gives it.
 */
public interface DBConnectionOperation
{
	/**
	 * @param sql the statement
	 * @return the prepared statement, for the caller to close
	 * @throws SQLException on a database error
	 */
	PreparedStatement prepareStatement(String sql) throws SQLException;

	/**
	 * Commits the work done so far.
	 *
	 * @throws SQLException if the commit fails
	 */
	void commit() throws SQLException;

	/**
	 * Undoes the work done since the last commit.
	 *
	 * @throws SQLException on a database error
	 */
	void rollback() throws SQLException;

	/**
	 * Gives the connection back; it is not used after this.
	 */
	void close();
}
