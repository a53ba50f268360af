package com.solritra.persistence.database;

/**
 * Holds the connection provider that every transaction takes its connection from.
 */
public class DatabaseAccess
{
	private static final DatabaseAccess databaseAccess = new DatabaseAccess();

	/**
	 * Nothing locks this field. It is meant to be set once, before the first transaction asks for
	 * a connection.
	 */
	private ConnectionProvider connectionProvider;

	private DatabaseAccess()
	{
	}

	/**
	 * @return the one instance
	 */
	public static DatabaseAccess getDatabaseAccess()
	{
		return databaseAccess;
	}

	/**
	 * @return the provider, or null while none is set
	 */
	public ConnectionProvider getConnectionProvider()
	{
		return connectionProvider;
	}

	public void setConnectionProvider(ConnectionProvider connectionProvider)
	{
		this.connectionProvider = connectionProvider;
	}
}
