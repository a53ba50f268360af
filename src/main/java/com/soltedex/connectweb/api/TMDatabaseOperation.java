package com.soltedex.connectweb.api;

import com.solritra.persistence.transaction.DBConnectionOperation;
import com.soltedex.connect.common.db.TransactionManager;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Gives the persistence library the connection of a transaction manager of the Connect
 * database, so that surveys live in the same database as the rest.
 */
public class TMDatabaseOperation implements DBConnectionOperation
{
	private final TransactionManager transactionManager;
	/** True once the transaction manager has given itself back after a failure. */
	private boolean released;

	/**
	 * @param transactionManager a transaction manager taken from the database for this connection
	 */
	public TMDatabaseOperation(TransactionManager transactionManager)
	{
		this.transactionManager = transactionManager;
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException
	{
		return transactionManager.prepareStatement(sql);
	}

	public void commit() throws SQLException
	{
		// A failing transaction manager reports its error and gives itself back.
		if (!transactionManager.commit())
		{
			// The manager has already given itself back, so close must not close it a second time.
			released = true;
			throw new SQLException("The commit failed");
		}
	}

	public void rollback()
	{
		transactionManager.rollback();
		// A rollback may leave the manager closed; close then skips it.
		released = transactionManager.isClosed();
	}

	public void close()
	{
		// Closes only a manager that has not given itself back after a failed commit or rollback.
		if (!released)
		{
			transactionManager.close();
		}
	}
}
