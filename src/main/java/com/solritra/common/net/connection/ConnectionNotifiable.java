package com.solritra.common.net.connection;

/**
 * An owner of socket connections: it is told of each new connection made for its target and of
 * each connection that is given up.
 */
public interface ConnectionNotifiable
{
	/**
	 * Hands a new connection to this owner.
	 *
	 * @param sconn the connection
	 * @param encrypted whether the connection was asked for as an encrypted one
	 * @return true if the connection was taken
	 */
	public boolean addConnection(SocketConnection sconn, boolean encrypted);

	/**
	 * Tells this owner that a connection is closed and no longer usable.
	 */
	public void releaseConnection(SocketConnection sconn);

	/**
	 * @return where the connections of this owner lead to
	 */
	public HostPort getTarget();
}
