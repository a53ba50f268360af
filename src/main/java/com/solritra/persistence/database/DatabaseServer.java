package com.solritra.persistence.database;

/**
 * The kind of database server the library talks to, which decides the SQL dialect. The rule and
 * survey engine sets it from its DBServerType setting when it starts.
 */
public class DatabaseServer
{
	private static final DatabaseServer instance = new DatabaseServer();

	/**
	 * Stays null until the engine sets it. Code choosing a dialect must not run earlier.
	 */
	private ServerType serverType;

	private DatabaseServer()
	{
	}

	/**
	 * @return the one instance
	 */
	public static DatabaseServer getInstance()
	{
		return instance;
	}

	/**
	 * @return the server type, or null before the engine has started
	 */
	public ServerType getServerType()
	{
		return serverType;
	}

	public void setServerType(ServerType serverType)
	{
		this.serverType = serverType;
	}
}
