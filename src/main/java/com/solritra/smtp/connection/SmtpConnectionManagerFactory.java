package com.solritra.smtp.connection;

import com.solritra.common.lib.HashCache;
import com.solritra.common.lib.VArray;
import com.solritra.common.net.connection.SocketConnection;

/**
 * The connection managers of the mail farms other than the default one, by mail farm name. At
 * most the given number of managers is cached; a mail farm that finds the cache full still gets
 * a manager for its message, which stops once the connection it handed out is given back.
 */
public class SmtpConnectionManagerFactory
{
	private HashCache managers;

	/**
	 * @param cacheLimit the most connection managers kept
	 */
	public SmtpConnectionManagerFactory(int cacheLimit)
	{
		managers = new HashCache(cacheLimit);
	}

	/**
	 * Takes a connection to the mail farm, making its connection manager on first use.
	 *
	 * @param mailFarmName the name of the mail farm
	 * @param servers the HostPort entries of its servers
	 * @param wait whether to wait until a connection is free
	 * @param requiresEncryption passed on to the manager
	 * @return an SmtpConnection, or null (see PersistentConnectionManager.fetchConnection)
	 */
	public SocketConnection fetchConnection(String mailFarmName, VArray servers, boolean wait, boolean requiresEncryption)
	{
		SmtpConnectionManager manager;
		boolean cached = true;
		// The lock keeps two threads from making two managers for the same mail farm.
		synchronized (managers)
		{
			manager = (SmtpConnectionManager) managers.get(mailFarmName);
			if (manager == null)
			{
				manager = new SmtpConnectionManager(servers);
				managers.put(mailFarmName, manager);
				// A full cache may not keep the manager just put; checking right after tells
				// whether this manager serves further messages.
				cached = managers.containsKey(mailFarmName);
			}
		}
		// Fetched outside the lock, so waiting for a connection does not hold up other mail farms.
		SocketConnection conn = manager.fetchConnection(wait, requiresEncryption);
		if (!cached)
		{
			// the connection handed out is closed when it is given back
			manager.shutdownManager();
			// Shut down only after the fetch, so this one message still gets its connection.
			manager.shutdownPool();
		}
		return conn;
	}
}
