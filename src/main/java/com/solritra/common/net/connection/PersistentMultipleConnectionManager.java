package com.solritra.common.net.connection;

import java.util.Vector;

/**
 * A PersistentConnectionManager for several targets (a pool each), which hands out the
 * connections of its pools in turn: a fetch takes the first pool of the free list and puts it
 * back at the end.
 */
public class PersistentMultipleConnectionManager extends PersistentConnectionManager
{
	/**
	 * The pools free for allocation, in turn; a pool is out of this list while a fetch uses it.
	 * Waiters on it are woken when a pool comes back.
	 */
	protected Vector<ConnectionPool> vPools = new Vector<ConnectionPool>();

	public void addConnectionPool(ConnectionPool pool)
	{
		super.addConnectionPool(pool);
		synchronized (vPools)
		{
			vPools.addElement(pool);
			vPools.notifyAll();
		}
	}

	/**
	 * Tries each pool once, in turn.
	 */
	protected SocketConnection fetchFromPools()
	{
		// The count is read once, so one call tries at most that many pools, even when pools are
		// added or shut down meanwhile.
		int n = pools.size();
		for (int i = 0; i < n; i++)
		{
			ConnectionPool pool;
			try
			{
				pool = fetchPool();
			}
			catch (ConnManagerClosingException ex)
			{
				// A stopping manager gives no connection rather than an exception.
				return null;
			}
			if (pool == null)
			{
				return null;
			}
			SocketConnection conn;
			try
			{
				conn = pool.fetchConnection();
			}
			finally
			{
				// The pool goes back into the turn even when fetchConnection throws; otherwise it
				// would stay out of vPools, and fetchPool could wait for it for ever.
				yieldPool(pool);
			}
			if (conn != null)
			{
				return conn;
			}
		}
		return null;
	}

	/**
	 * Takes the next pool, waiting while every pool is out with other fetches.
	 *
	 * @return the pool, or null when there is none
	 * @throws ConnManagerClosingException when the manager stops
	 */
	protected ConnectionPool fetchPool() throws ConnManagerClosingException
	{
		synchronized (vPools)
		{
			// A loop, because a woken waiter can find the list empty again; the timed wait also
			// notices closing and an emptied pool set when nothing notifies.
			while (vPools.isEmpty())
			{
				if (isClosing())
				{
					throw new ConnManagerClosingException(this, "connection manager is shutting down");
				}
				// With no pool registered at all, nothing could come back, so waiting would never
				// end.
				if (pools.isEmpty())
				{
					return null;
				}
				try
				{
					vPools.wait(RECHECK_MS);
				}
				catch (InterruptedException ex)
				{
					return null;
				}
			}
			return vPools.remove(0);
		}
	}

	/**
	 * Puts a pool back at the end of the turn, unless it was shut down meanwhile.
	 */
	protected void yieldPool(ConnectionPool pool)
	{
		synchronized (vPools)
		{
			// A pool shut down while it was out is not put back, and a pool already in the turn is
			// not listed twice.
			if (pools.contains(pool) && !vPools.contains(pool))
			{
				vPools.addElement(pool);
				// One returned pool serves one waiter.
				vPools.notify();
			}
		}
	}

	/**
	 * Shuts down the pool for the given target.
	 */
	public void shutdownPool(HostPort target)
	{
		ConnectionPool[] all = pools.toArray(new ConnectionPool[0]);
		for (int i = 0; i < all.length; i++)
		{
			// Targets are compared by identity, so only the same HostPort object matches.
			if (all[i].getTarget() == target)
			{
				synchronized (vPools)
				{
					vPools.removeElement(all[i]);
				}
				closePool(all[i]);
			}
		}
	}

	public void shutdownPool()
	{
		super.shutdownPool();
		synchronized (vPools)
		{
			vPools.removeAllElements();
		}
	}

	public void shutdownManager()
	{
		super.shutdownManager();
		synchronized (vPools)
		{
			// Waiters in fetchPool see isClosing now instead of after RECHECK_MS.
			vPools.notifyAll();
		}
	}

	/**
	 * Closes every connection of every pool; the pools establish new ones.
	 */
	public void releaseAllConnections()
	{
		ConnectionPool[] all = pools.toArray(new ConnectionPool[0]);
		for (int i = 0; i < all.length; i++)
		{
			all[i].releaseAllConnections();
		}
	}

	/**
	 * Thrown by fetchPool when the manager stops while a fetch waits for a pool.
	 */
	public static class ConnManagerClosingException extends Exception
	{
		private static final long serialVersionUID = 1L;

		public ConnManagerClosingException(PersistentMultipleConnectionManager manager, String message)
		{
			super(message + " (" + manager + ")");
		}
	}
}
