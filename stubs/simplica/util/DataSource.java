/*
 * Stand-in for simplica.util.DataSource of the simplica utility library (not served by any
 * registry): a JDBC connection source with a small pool of idle connections.
 */
package simplica.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.LinkedList;

import simplica.util.translator.DefaultSQLTranslator;
import simplica.util.translator.SQLTranslator;

/**
 * Hands out JDBC connections for a driver and URL, keeping released connections for reuse.
 */
public class DataSource
{
	private String driver;
	private String url;
	private final LinkedList<Connection> idle = new LinkedList<Connection>();
	private final SQLTranslator sqlTranslator = new DefaultSQLTranslator();

	/**
	 * @param driver the JDBC driver class name, or null when the driver registers itself
	 * @param url the JDBC URL
	 * @throws IllegalArgumentException when the driver class is not found
	 */
	public DataSource(String driver, String url)
	{
		try
		{
			setDriver(driver);
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalArgumentException("JDBC driver not found: " + driver, e);
		}
		setUrl(url);
	}

	/**
	 * Returns an idle connection if one is still open, a new one otherwise.
	 *
	 * @return an open connection
	 * @throws SQLException when no connection can be opened
	 */
	public Connection getConnection() throws SQLException
	{
		synchronized (idle)
		{
			while (!idle.isEmpty())
			{
				Connection c = idle.removeFirst();
				if (!c.isClosed())
				{
					return c;
				}
			}
		}
		return DriverManager.getConnection(url);
	}

	/**
	 * Gives a connection back for reuse.
	 *
	 * @param connection the connection got from getConnection
	 * @throws SQLException when the connection state cannot be read
	 */
	public void releaseConnection(Connection connection) throws SQLException
	{
		if (!connection.isClosed())
		{
			synchronized (idle)
			{
				idle.add(connection);
			}
		}
	}

	/**
	 * Closes every idle connection.
	 */
	public void closeConnectionPool()
	{
		synchronized (idle)
		{
			for (Connection c : idle)
			{
				try
				{
					c.close();
				}
				catch (SQLException e)
				{
					// already unusable: nothing more to release
				}
			}
			idle.clear();
		}
	}

	/**
	 * @return the translator that turns filters into SQL for this source's database
	 */
	public SQLTranslator getSqlTranslator()
	{
		return sqlTranslator;
	}

	/**
	 * Sets and loads the JDBC driver class.
	 *
	 * @param driver the driver class name, or null
	 * @throws ClassNotFoundException when the class is not found
	 */
	public void setDriver(String driver) throws ClassNotFoundException
	{
		if (driver != null)
		{
			Class.forName(driver);
		}
		this.driver = driver;
	}

	/**
	 * @return the JDBC driver class name
	 */
	public String getDriver()
	{
		return driver;
	}

	/**
	 * @param url the JDBC URL
	 */
	public void setUrl(String url)
	{
		this.url = url;
	}

	/**
	 * @return the JDBC URL
	 */
	public String getUrl()
	{
		return url;
	}
}
