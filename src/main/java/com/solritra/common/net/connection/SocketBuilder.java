package com.solritra.common.net.connection;

/**
 * Makes socket connections for a HostPort and hands each one to its notification target:
 * either by connecting out (SocketConnector) or by accepting connections that come in.
 */
public interface SocketBuilder
{
	/**
	 * Sets the owner that receives the connections made.
	 */
	public void setNotificationTarget(ConnectionNotifiable owner);

	/**
	 * Stops handing connections to the given owner.
	 */
	public void clearNotificationTarget(ConnectionNotifiable owner);

	/**
	 * Makes one connection, if this builder connects out, and hands it to the notification
	 * target.
	 *
	 * @param encrypted passed on to the target with the new connection
	 * @return true if a connection was made and handed on
	 */
	public boolean createSocket(boolean encrypted);

	/**
	 * Stops making connections.
	 */
	public void shutdown();
}
