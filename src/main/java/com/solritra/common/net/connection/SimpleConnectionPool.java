package com.solritra.common.net.connection;

import java.util.Vector;

/**
 * The connections to one target, kept for a PersistentConnectionManager: the manager asks the
 * pool to establish connections up to the target's maximum and takes them from it for its users.
 * The pool tells its manager of every connection that becomes free and of every one that is
 * closed. The manager is always called outside the pool's lock.
 */
public class SimpleConnectionPool implements ConnectionPool
{
	private PersistentConnectionManager manager;
	private HostPort target;

	/**
	 * Every connection of this pool, free or handed out.
	 */
	private Vector<SocketConnection> connections = new Vector<SocketConnection>();

	/**
	 * The free connections, oldest first.
	 */
	private Vector<SocketConnection> free = new Vector<SocketConnection>();

	private boolean shutdownInProgress = false;

	/**
	 * @param manager the manager this pool belongs to
	 * @param location the target; a SocketConnector on it delivers its connections to this pool
	 */
	public SimpleConnectionPool(PersistentConnectionManager manager, HostPort location)
	{
		this.manager = manager;
		this.target = location;
		SocketBuilder builder = location.getSocketBuilder();
		// A connector dials out for exactly one pool; acceptors serve many owners and are given
		// theirs by the users that register them.
		if (builder instanceof SocketConnector)
		{
			builder.setNotificationTarget(this);
		}
	}

	public PersistentConnectionManager getManager()
	{
		return manager;
	}

	public HostPort getTarget()
	{
		return target;
	}

	public int getConnectionCount()
	{
		return connections.size();
	}

	/**
	 * Asks the target's socket builder for one more connection, which comes back through
	 * addConnection.
	 */
	public boolean establishConnection(boolean encrypted)
	{
		SocketBuilder builder = target.getSocketBuilder();
		return builder != null && builder.createSocket(encrypted);
	}

	/**
	 * Adds a connection as a free one and tells the manager it is available. A pool that shuts
	 * down takes no more connections: they are closed.
	 */
	public boolean addConnection(SocketConnection sconn, boolean encrypted)
	{
		synchronized (this)
		{
			if (!shutdownInProgress)
			{
				sconn.setConnectionPool(this);
				connections.addElement(sconn);
				free.addElement(sconn);
				// Wakes fetchConnection(true) callers waiting for a free connection.
				notifyAll();
			}
		}
		// Only a connection registered above belongs to this pool; any other is closed here,
		// outside the lock.
		if (sconn.getConnectionPool() != this)
		{
			sconn.releaseConnection(null);
			return false;
		}
		// The manager is called outside the pool's lock.
		manager.connectionAvailable(this, sconn);
		return true;
	}

	/**
	 * Hands out a free connection; subclasses check it before handing it out.
	 */
	public SocketConnection fetchConnection()
	{
		return fetchConnection(false);
	}

	public synchronized SocketConnection fetchConnection(boolean wait)
	{
		while (free.isEmpty())
		{
			// Without waiting, an empty pool gives null; shutdown also ends a wait with null.
			if (!wait || shutdownInProgress)
			{
				return null;
			}
			try
			{
				wait();
			}
			catch (InterruptedException ex)
			{
				return null;
			}
		}
		// The connection free the longest goes first.
		return free.remove(0);
	}

	/**
	 * Takes back a connection; while the pool shuts down, the connection is closed instead.
	 */
	public void yieldConnection(SocketConnection conn)
	{
		boolean close;
		synchronized (this)
		{
			close = shutdownInProgress;
			// A connection that is not this pool's, or is already free, is not listed twice.
			if (!close && connections.contains(conn) && !free.contains(conn))
			{
				free.addElement(conn);
				notifyAll();
			}
		}
		if (close)
		{
			// Closing calls back into releaseConnection, which tells the manager, so it runs
			// outside the lock.
			conn.releaseConnection(null);
		}
		else
		{
			manager.connectionAvailable(this, conn);
		}
	}

	/**
	 * Drops a closed connection from the pool and tells the manager, which makes up for it.
	 */
	public void releaseConnection(SocketConnection sconn)
	{
		synchronized (this)
		{
			// Only a connection still listed is dropped, so the manager hears of each loss once.
			if (!connections.removeElement(sconn))
			{
				return;
			}
			free.removeElement(sconn);
		}
		manager.connectionUnavailable(this, sconn);
	}

	public void releaseAllConnections()
	{
		SocketConnection[] all;
		synchronized (this)
		{
			// A copy, because each release calls back into releaseConnection, which changes the
			// list.
			all = connections.toArray(new SocketConnection[connections.size()]);
		}
		for (int i = 0; i < all.length; i++)
		{
			all[i].releaseConnection(null);
		}
	}

	public void shutdown()
	{
		SocketConnection[] idle;
		synchronized (this)
		{
			shutdownInProgress = true;
			// Only free connections are closed now; handed-out ones are closed when they are
			// yielded.
			idle = free.toArray(new SocketConnection[free.size()]);
			// Waiters in fetchConnection wake and return null.
			notifyAll();
		}
		for (int i = 0; i < idle.length; i++)
		{
			idle[i].releaseConnection(null);
		}
	}

	public synchronized boolean isShutdownInProgress()
	{
		return shutdownInProgress;
	}

	public String toString()
	{
		return "Pool to " + target + " (" + connections.size() + " connections, " + free.size() + " free)";
	}
}
