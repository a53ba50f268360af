package com.solritra.common.net.connection;

import com.solritra.common.lib.ErrorMonitor;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps connections open to the targets of its pools: once startupPool has run, a thread per
 * pool establishes connections until the pool holds its target's maximum, and makes up for every
 * connection that is closed. Users take connections with fetchConnection and give them back
 * through the connection itself (yieldConnection or releaseConnection).
 *
 * Lock order: a manager may call into a pool while holding its own lock, never the other way
 * round.
 */
public class PersistentConnectionManager
{
	/**
	 * Wait before trying again to connect after a failed or useless attempt.
	 */
	static final long RETRY_MS = 5000L;

	/**
	 * Longest wait before a waiting thread looks at the pools again by itself.
	 */
	static final long RECHECK_MS = 60000L;

	/**
	 * The registered pools.
	 */
	Vector<ConnectionPool> pools = new Vector<ConnectionPool>();

	/**
	 * Keyed by pool, so each pool gets at most one maintainer thread.
	 */
	private Hashtable<ConnectionPool, PoolMaintainer> maintainers = new Hashtable<ConnectionPool, PoolMaintainer>();

	private ErrorMonitor errorMonitor = null;

	private boolean closing = false;

	/**
	 * Counts the connections that became available, so that a waiting fetch misses none.
	 */
	private long cAvailable = 0;

	/**
	 * Sets the monitor told of every failed and every successful attempt to connect.
	 */
	public void setErrorMonitor(ErrorMonitor errorMonitor)
	{
		this.errorMonitor = errorMonitor;
	}

	public void addConnectionPool(ConnectionPool pool)
	{
		// The pool gets no connections until startupPool runs after it is added.
		pools.addElement(pool);
	}

	/**
	 * Starts keeping the connections of every pool added since the last call.
	 */
	public synchronized void startupPool()
	{
		for (int i = 0; i < pools.size(); i++)
		{
			ConnectionPool pool = pools.elementAt(i);
			// A pool that already has a maintainer is skipped, so calling this again starts only
			// the pools added since.
			if (maintainers.get(pool) == null)
			{
				PoolMaintainer m = new PoolMaintainer(pool);
				maintainers.put(pool, m);
				m.start();
			}
		}
	}

	/**
	 * Shuts every pool down and forgets it.
	 */
	public void shutdownPool()
	{
		// A copy is walked because closePool removes each pool from the list.
		ConnectionPool[] all = pools.toArray(new ConnectionPool[0]);
		for (int i = 0; i < all.length; i++)
		{
			closePool(all[i]);
		}
	}

	/**
	 * Stops keeping the pool's connections, forgets the pool and shuts it down.
	 */
	void closePool(ConnectionPool pool)
	{
		synchronized (this)
		{
			pools.removeElement(pool);
			PoolMaintainer m = maintainers.remove(pool);
			if (m != null)
			{
				// The flag and notifyAll wake a waiting maintainer, which then sees it is done and
				// ends.
				m.stopped = true;
			}
			notifyAll();
		}
		// Shutdown runs outside the manager's lock, keeping the lock order, since the pool may
		// call back into connectionAvailable or connectionUnavailable.
		pool.shutdown();
	}

	/**
	 * Stops the manager: no more connections are made, and fetches return null.
	 */
	public void shutdownManager()
	{
		synchronized (this)
		{
			closing = true;
			notifyAll();
		}
	}

	synchronized boolean isClosing()
	{
		return closing;
	}

	/**
	 * Takes a connection from the pools.
	 *
	 * @param wait whether to wait until a connection becomes available
	 * @param requiresEncryption not told apart here: every connection of the pools is handed out
	 * @return a connection, or null when none is free (and wait is false) or the manager stops
	 */
	public SocketConnection fetchConnection(boolean wait, boolean requiresEncryption)
	{
		while (true)
		{
			long seen;
			synchronized (this)
			{
				if (closing)
				{
					return null;
				}
				// The count is read before the pools are tried, so a connection that arrives
				// during the attempt skips the wait.
				seen = cAvailable;
			}
			SocketConnection conn = fetchFromPools();
			if (conn != null || !wait)
			{
				return conn;
			}
			synchronized (this)
			{
				if (!closing && seen == cAvailable)
				{
					try
					{
						// The wait is bounded so that a missed notification costs at most
						// RECHECK_MS before the pools are tried again.
						wait(RECHECK_MS);
					}
					catch (InterruptedException ex)
					{
						// An interrupted fetch gives up with null; the wait clears the thread's
						// interrupt status.
						return null;
					}
				}
			}
		}
	}

	/**
	 * Takes a free connection from the first pool that has one.
	 */
	protected SocketConnection fetchFromPools()
	{
		ConnectionPool[] all = pools.toArray(new ConnectionPool[0]);
		for (int i = 0; i < all.length; i++)
		{
			SocketConnection conn = all[i].fetchConnection();
			if (conn != null)
			{
				return conn;
			}
		}
		return null;
	}

	/**
	 * A pool tells that a connection was added or given back.
	 */
	public synchronized void connectionAvailable(ConnectionPool pool, SocketConnection conn)
	{
		cAvailable++;
		notifyAll();
	}

	/**
	 * A pool tells that a connection was closed; its maintainer makes up for it.
	 */
	public synchronized void connectionUnavailable(ConnectionPool pool, SocketConnection conn)
	{
		// A closed connection gives fetches nothing, so the count stays; notifyAll wakes the
		// maintainers to replace it.
		notifyAll();
	}

	/**
	 * Establishes the connections of one pool up to its target's maximum, and again whenever
	 * connections are closed, until the pool or the manager stops.
	 */
	class PoolMaintainer extends Thread
	{
		private ConnectionPool pool;
		volatile boolean stopped = false;

		PoolMaintainer(ConnectionPool pool)
		{
			super("Connections to " + pool.getTarget());
			this.pool = pool;
			// Daemon threads, so maintainers never keep the VM alive.
			setDaemon(true);
		}

		private boolean isDone()
		{
			return stopped || closing || pool.isShutdownInProgress();
		}

		public void run()
		{
			PersistentConnectionManager manager = PersistentConnectionManager.this;
			try
			{
				while (true)
				{
					synchronized (manager)
					{
						while (!isDone() && pool.getConnectionCount() >= pool.getTarget().getMaxConnections())
						{
							manager.wait(RECHECK_MS);
						}
						if (isDone())
						{
							return;
						}
					}
					// The count is compared too, because the attempt may report success without
					// the pool holding another connection.
					int before = pool.getConnectionCount();
					boolean made = pool.establishConnection(false);
					if (made && pool.getConnectionCount() > before)
					{
						if (errorMonitor != null)
						{
							errorMonitor.succeeded();
						}
						// Connections are established back to back until the pool holds its
						// maximum.
						continue;
					}
					// An attempt that made nothing usable but did not fail waits like a failure,
					// but is not reported to the monitor.
					if (!made && errorMonitor != null)
					{
						errorMonitor.failed("Cannot connect to " + pool.getTarget());
					}
					synchronized (manager)
					{
						if (!isDone())
						{
							// Any notifyAll on the manager cuts this wait short.
							manager.wait(RETRY_MS);
						}
					}
				}
			}
			catch (InterruptedException ex)
			{
				// stop keeping the pool
			}
		}
	}
}
