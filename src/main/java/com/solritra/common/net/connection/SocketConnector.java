package com.solritra.common.net.connection;

import com.solritra.common.logging.Log;

import java.io.IOException;
import java.net.Socket;

/**
 * The SocketBuilder that connects out: each createSocket opens one socket to the target
 * (through HostPort.connect, so subclasses of HostPort decide how) and hands it to the
 * notification target, normally the pool that keeps the connections to that target.
 */
public class SocketConnector implements SocketBuilder
{
	private HostPort target;
	private ConnectionNotifiable owner = null;
	private boolean shutdown = false;

	public SocketConnector(HostPort target)
	{
		this.target = target;
	}

	public synchronized void setNotificationTarget(ConnectionNotifiable owner)
	{
		this.owner = owner;
	}

	public synchronized void clearNotificationTarget(ConnectionNotifiable owner)
	{
		if (this.owner == owner)
		{
			this.owner = null;
		}
	}

	/**
	 * Connects to the target and hands the new connection to the notification target.
	 *
	 * @return false if the connector is shut down, has no target to notify, or cannot connect
	 */
	public boolean createSocket(boolean encrypted)
	{
		ConnectionNotifiable o;
		synchronized (this)
		{
			if (shutdown || owner == null)
			{
				return false;
			}
			// Copied under the lock; connecting runs without it, so a slow connect does not block
			// shutdown or a change of owner.
			o = owner;
		}
		Socket s;
		try
		{
			s = target.connect();
		}
		catch (IOException ex)
		{
			Log.println("SocketConnector; cannot connect to " + target + ": " + ex);
			return false;
		}
		SocketConnection sconn = new SocketConnection(s);
		// Connections across a firewall expire when idle.
		sconn.setConnectionExpiration(target.isAcrossFirewall());
		// False when the owner refuses it; a shutting-down pool closes it.
		return o.addConnection(sconn, encrypted);
	}

	public synchronized void shutdown()
	{
		shutdown = true;
		// Dropping the owner also makes every later createSocket fail.
		owner = null;
	}

	public String toString()
	{
		return "Connector to " + target;
	}
}
