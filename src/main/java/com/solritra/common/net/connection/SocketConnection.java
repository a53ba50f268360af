package com.solritra.common.net.connection;

import com.solritra.common.io.CRMInputStream;
import com.solritra.common.io.CRMOutputStream;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.logging.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamConstants;
import java.net.Socket;
import java.net.SocketException;

/**
 * An open socket with its object streams, and the pool it belongs to, if any.
 *
 * A connection taken from a pool is given back with yieldConnection when it is still good, or
 * closed with releaseConnection when it is not; either way the pool hears of it.
 */
public class SocketConnection
{
	/**
	 * Idle time after which a connection across a firewall is taken to be dropped by the firewall.
	 */
	static final long EXPIRATION_MS = 15L * 60L * 1000L;

	/**
	 * Read timeout on connections across a firewall: longer than EXPIRATION_MS, so the sending
	 * end gives an idle connection up before the reading end times out on it.
	 */
	static final int FIREWALL_READ_TIMEOUT_MS = 30 * 60 * 1000;

	/**
	 * Whether isAlive may probe the socket with a byte of urgent data; ciphered sockets cannot
	 * pass it.
	 */
	private static boolean canUseUrgentData = true;

	private Socket socket;
	private ObjectInputStream in = null;
	private ObjectOutputStream out = null;
	private String name = "";
	private ConnectionPool pool = null;
	private boolean expiration = false;
	private long msLastUsed = CRMTime.getCurrentMillis();
	private boolean released = false;

	public SocketConnection(Socket socket)
	{
		this.socket = socket;
	}

	/**
	 * Takes over the socket, streams and pool of another connection, which is not to be used
	 * again.
	 */
	public SocketConnection(SocketConnection sconn)
	{
		// Locked, so the fields are read together and not halfway through a release; released is
		// copied, so a released connection stays released.
		synchronized (sconn)
		{
			socket = sconn.socket;
			in = sconn.in;
			out = sconn.out;
			name = sconn.name;
			pool = sconn.pool;
			expiration = sconn.expiration;
			msLastUsed = sconn.msLastUsed;
			released = sconn.released;
		}
	}

	public static void setCanUseUrgentData(boolean canUse)
	{
		canUseUrgentData = canUse;
	}

	/**
	 * @return the socket, or null once the connection is released
	 */
	public Socket getSocket()
	{
		return socket;
	}

	/**
	 * Makes the connection expire after EXPIRATION_MS without use (see isAlive).
	 */
	public void setConnectionExpiration(boolean expires)
	{
		expiration = expires;
	}

	/**
	 * Sets the socket's read timeout; 0 waits for ever.
	 */
	public void setReadTimeout(int ms)
	{
		try
		{
			if (socket != null)
			{
				socket.setSoTimeout(ms);
			}
		}
		catch (SocketException ex)
		{
			Log.println("SocketConnection; cannot set read timeout on " + this + ": " + ex);
		}
	}

	/**
	 * Reads across a firewall time out after FIREWALL_READ_TIMEOUT_MS, other reads wait for ever.
	 */
	public void setReadTimeout(boolean acrossFirewall)
	{
		setReadTimeout(acrossFirewall ? FIREWALL_READ_TIMEOUT_MS : 0);
	}

	/**
	 * Returns the connection's object output stream, made on the first call. Every call names
	 * the connection after the user of the stream.
	 */
	public synchronized ObjectOutputStream getObjectOutputStream(String name) throws IOException
	{
		// A released connection has no socket.
		if (socket == null)
		{
			throw new SocketException("connection released: " + this);
		}
		// The name follows the latest user, even when the stream already exists.
		this.name = name;
		if (out == null)
		{
			out = new ObjectOutputStream(new BufferedOutputStream(new CRMOutputStream(name, socket)));
			// the stream header goes out now, so the other end can open its input stream
			out.flush();
		}
		return out;
	}

	/**
	 * Returns the connection's object input stream, made on the first call (which waits for the
	 * other end's stream header). Every call names the connection after the user of the stream.
	 */
	public synchronized ObjectInputStream getObjectInputStream(String name) throws IOException
	{
		if (socket == null)
		{
			throw new SocketException("connection released: " + this);
		}
		this.name = name;
		if (in == null)
		{
			in = new ObjectInputStream(new BufferedInputStream(new CRMInputStream(name, socket)));
		}
		return in;
	}

	public ConnectionPool getConnectionPool()
	{
		return pool;
	}

	void setConnectionPool(ConnectionPool pool)
	{
		this.pool = pool;
	}

	/**
	 * Tells whether the connection can still be used: it is open, it has not expired, and, once
	 * an object stream is sent on it, a byte of urgent data can be sent too.
	 *
	 * The other end does not read urgent data, and some systems put an unread urgent byte back
	 * into the normal data when the next one comes. So the byte sent is a stream reset code,
	 * followed by a reset of the object stream: whether the other end finds one reset or two
	 * between two objects, its object stream stays in step with this one.
	 */
	public boolean isAlive()
	{
		// Read once, because releaseConnection may set the field to null from another thread.
		Socket s = socket;
		if (released || s == null || s.isClosed())
		{
			return false;
		}
		// For example, last used 16 minutes ago: 960000 ms > 900000 ms, so the connection counts
		// as dropped.
		if (expiration && CRMTime.getCurrentMillis() - msLastUsed > EXPIRATION_MS)
		{
			return false;
		}
		if (canUseUrgentData)
		{
			// Under the lock, so the probe does not interleave with stream creation or with a
			// release.
			synchronized (this)
			{
				if (out != null)
				{
					try
					{
						// The urgent byte and the stream reset must go together, in this order;
						// the flush sends the reset now, not with the next object.
						s.sendUrgentData(ObjectStreamConstants.TC_RESET);
						out.reset();
						out.flush();
					}
					catch (IOException ex)
					{
						// A failed send means the connection is broken.
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Gives the connection back to its pool for the next user.
	 */
	public void yieldConnection()
	{
		// Expiration counts from the moment the connection is given back.
		msLastUsed = CRMTime.getCurrentMillis();
		ConnectionPool p = pool;
		// A released connection never goes back to a pool.
		if (p != null && !released)
		{
			p.yieldConnection(this);
		}
	}

	/**
	 * Closes the connection and takes it out of its pool. Only the first call has an effect.
	 *
	 * @param reason why the connection is given up, or null when it just is no longer needed
	 */
	public void releaseConnection(Throwable reason)
	{
		ConnectionPool p;
		synchronized (this)
		{
			if (released)
			{
				return;
			}
			// Set under the lock, so only one caller goes on to close.
			released = true;
			p = pool;
			if (reason != null)
			{
				Log.println("SocketConnection; releasing " + this + ": " + reason);
			}
			close(in);
			close(out);
			try
			{
				if (socket != null)
				{
					socket.close();
				}
			}
			catch (IOException ex)
			{
				// closed already
			}
			// A null socket makes getSocket and the stream getters treat the connection as
			// released.
			socket = null;
		}
		// The pool is told outside this connection's lock, so that lock is not held while the
		// pool's lock is taken.
		if (p != null)
		{
			p.releaseConnection(this);
		}
	}

	private static void close(java.io.Closeable c)
	{
		try
		{
			if (c != null)
			{
				c.close();
			}
		}
		catch (IOException ex)
		{
			// the socket is closed next
		}
	}

	public String toString()
	{
		Socket s = socket;
		return "SocketConnection[" + name + "] " + (s == null ? "released" : s.toString());
	}
}
