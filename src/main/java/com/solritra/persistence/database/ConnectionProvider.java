package com.solritra.persistence.database;

import com.solritra.persistence.transaction.DBConnectionOperation;

/**
 * Gives the persistence library its database connections; the host application sets one in
 * {@link DatabaseAccess} before the first transaction.
 */
public interface ConnectionProvider
{
	/**
	 * @return a connection for one transaction, which the transaction closes when it ends
	 * @throws ConnectionException if no connection can be had
	 */
	DBConnectionOperation getConnection() throws ConnectionException;
}
