package com.solritra.smtp.connection;

import com.solritra.common.logging.Log;
import com.solritra.common.net.connection.HostPort;
import com.solritra.common.net.connection.PersistentConnectionManager;
import com.solritra.common.net.connection.SimpleConnectionPool;
import com.solritra.common.net.connection.SocketConnection;

import java.io.IOException;

/**
 * The SMTP sessions kept open to one server of a mail farm: each connection its connector makes
 * is opened as an SMTP session before it joins the pool, and a session is checked before it is
 * handed out.
 */
class SmtpConnectionPool extends SimpleConnectionPool
{
	SmtpConnectionPool(PersistentConnectionManager manager, HostPort server)
	{
		super(manager, server);
	}

	/**
	 * Opens the SMTP session on the new connection; a session the server refuses is closed and
	 * not added.
	 */
	public boolean addConnection(SocketConnection sconn, boolean encrypted)
	{
		SmtpConnection smtp;
		try
		{
			smtp = new SmtpConnection(sconn, getTarget().getHost());
		}
		catch (IOException ex)
		{
			// The raw connection is closed with the cause, so it does not stay open outside the
			// pool.
			sconn.releaseConnection(ex);
			return false;
		}
		if (!smtp.open())
		{
			Log.println("SMTP", "cannot open a session: " + smtp.getLastError());
			// Giving a reason makes the release skip QUIT.
			smtp.releaseConnection(new IOException(smtp.getLastError()));
			return false;
		}
		// Only sessions that the server accepted join the pool.
		return super.addConnection(smtp, encrypted);
	}

	/**
	 * Hands out a free session that is still alive; dead ones are closed on the way.
	 */
	public SocketConnection fetchConnection()
	{
		// Dead sessions are closed and the next free one is tried, until a live one is found or
		// none is free.
		while (true)
		{
			SmtpConnection smtp = (SmtpConnection) super.fetchConnection();
			if (smtp == null || smtp.isAlive())
			{
				return smtp;
			}
			smtp.releaseConnection(new IOException("no longer alive: " + smtp.getLastError()));
		}
	}
}
