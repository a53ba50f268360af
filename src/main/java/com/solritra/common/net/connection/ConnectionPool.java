package com.solritra.common.net.connection;

/**
 * A set of open connections to one target. The connections are added through
 * ConnectionNotifiable.addConnection, handed out by fetchConnection, given back by
 * SocketConnection.yieldConnection and dropped by SocketConnection.releaseConnection.
 */
public interface ConnectionPool extends ConnectionNotifiable
{
	/**
	 * Hands out a connection for use, checked as the pool sees fit.
	 *
	 * @return a connection, or null when none is free
	 */
	public SocketConnection fetchConnection();

	/**
	 * Hands out a free connection.
	 *
	 * @param wait whether to wait for one when none is free
	 * @return a connection, or null when none is free (or the pool shuts down while waiting)
	 */
	public SocketConnection fetchConnection(boolean wait);

	/**
	 * Takes back a connection that was handed out and is still good.
	 */
	public void yieldConnection(SocketConnection conn);

	/**
	 * Makes one more connection to the target and adds it to this pool.
	 *
	 * @return false if no connection could be made
	 */
	public boolean establishConnection(boolean encrypted);

	/**
	 * @return the number of connections this pool holds, free or handed out
	 */
	public int getConnectionCount();

	/**
	 * Closes every connection of this pool, free or handed out.
	 */
	public void releaseAllConnections();

	/**
	 * Closes the free connections and every connection given back from now on.
	 */
	public void shutdown();

	/**
	 * Once this is true, the PersistentConnectionManager's thread stops establishing connections
	 * for the pool.
	 */
	public boolean isShutdownInProgress();
}
