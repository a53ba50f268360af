/*
 * Starts Listener threads on loopback ports that accept and hold every connection. Pools over
 * those ports are built through PersistentConnectionManager and
 * PersistentMultipleConnectionManager. The tests check that a fetched connection stays exclusive
 * until yielded and that a released one is replaced by a new socket. They also check that a
 * waiting fetch receives a connection yielded from another thread, that the multiple manager
 * spreads fetches over its pools, and that shutting a pool or the manager stops further fetches.
 * The listeners' accepted counts are summed to see how many real sockets were opened.
 */
package com.solritra.common.net.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.After;
import org.junit.Test;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

/**
 * Pools kept by the persistent managers, connecting to listeners on loopback.
 */
public class ConnectionPoolTest
{
	private Vector<Listener> listeners = new Vector<Listener>();

	/**
	 * Accepts connections and keeps them open.
	 */
	static class Listener extends Thread
	{
		ServerSocket serverSocket;
		Vector<Socket> accepted = new Vector<Socket>();

		Listener() throws IOException
		{
			// Port 0 lets the system pick a free port. The thread is a daemon, so its endless
			// accept loop never holds the JVM open.
			serverSocket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
			setDaemon(true);
			start();
		}

		public void run()
		{
			try
			{
				while (true)
				{
					// accept blocks until a client arrives. Closing the server socket in
					// closeListeners makes it throw, which ends the loop.
					accepted.addElement(serverSocket.accept());
				}
			}
			catch (IOException ex)
			{
				// closed
			}
		}

		HostPort target(int maxConnections)
		{
			// The third argument is the pool's maxConnections, 1 in every test; the
			// SocketConnector lets the pool open sockets to this port.
			HostPort hp = new HostPort("127.0.0.1", serverSocket.getLocalPort(), maxConnections);
			hp.setSocketBuilder(new SocketConnector(hp));
			return hp;
		}
	}

	/**
	 * Waits until the listeners have accepted the given number of connections in all.
	 */
	private void awaitAccepted(int n) throws InterruptedException
	{
		// Accepting happens on the listener threads, so the count is polled every 10 ms for up to
		// 5 seconds. On timeout it just returns, and the assertion that follows fails.
		long end = System.currentTimeMillis() + 5000;
		while (accepted() < n && System.currentTimeMillis() < end)
		{
			Thread.sleep(10);
		}
	}

	private int accepted()
	{
		int n = 0;
		for (Listener l : listeners)
		{
			n += l.accepted.size();
		}
		return n;
	}

	private Listener listen() throws IOException
	{
		Listener l = new Listener();
		listeners.addElement(l);
		return l;
	}

	@After
	public void closeListeners() throws IOException
	{
		for (Listener l : listeners)
		{
			l.serverSocket.close();
		}
	}

	@Test
	public void yieldedConnectionIsReusedAndReleasedOneReplaced() throws Exception
	{
		Listener l = listen();
		PersistentConnectionManager manager = new PersistentConnectionManager();
		SimpleConnectionPool pool = new SimpleConnectionPool(manager, l.target(1));
		manager.addConnectionPool(pool);
		manager.startupPool();

		SocketConnection first = manager.fetchConnection(true, false);
		assertNotNull(first);
		assertSame(pool, first.getConnectionPool());
		// The pool's one connection is taken, so a fetch with false as its first argument gives
		// null instead of waiting.
		assertNull(manager.fetchConnection(false, false));

		first.yieldConnection();
		// Yielding hands back the same object and socket, so no second accept occurs.
		assertSame(first, manager.fetchConnection(true, false));
		awaitAccepted(1);
		assertEquals(1, accepted());

		// Releasing discards the connection; the next fetch opens a new socket, a second accept,
		// while the pool still counts one connection.
		first.releaseConnection(null);
		SocketConnection second = manager.fetchConnection(true, false);
		assertNotSame(first, second);
		awaitAccepted(2);
		assertEquals(2, accepted());
		assertEquals(1, pool.getConnectionCount());

		manager.shutdownPool();
		// After shutdownPool nothing is handed out. The yield below then closes the socket,
		// leaving getSocket null.
		assertNull(manager.fetchConnection(false, false));
		second.yieldConnection();
		assertNull(second.getSocket());
	}

	@Test
	public void waitingFetchGetsTheYieldedConnection() throws Exception
	{
		Listener l = listen();
		PersistentConnectionManager manager = new PersistentConnectionManager();
		manager.addConnectionPool(new SimpleConnectionPool(manager, l.target(1)));
		manager.startupPool();
		final SocketConnection conn = manager.fetchConnection(true, false);

		Thread yielder = new Thread()
		{
			public void run()
			{
				try
				{
					Thread.sleep(200);
				}
				catch (InterruptedException ex)
				{
				}
				conn.yieldConnection();
			}
		};
		yielder.start();
		// This fetch blocks on the main thread until the yielder gives the connection back after
		// about 200 ms.
		assertSame(conn, manager.fetchConnection(true, false));
		manager.shutdownPool();
	}

	@Test
	public void multipleManagerTakesThePoolsInTurn() throws Exception
	{
		Listener a = listen();
		Listener b = listen();
		PersistentMultipleConnectionManager manager = new PersistentMultipleConnectionManager();
		HostPort ta = a.target(1);
		HostPort tb = b.target(1);
		manager.addConnectionPool(new SimpleConnectionPool(manager, ta));
		manager.addConnectionPool(new SimpleConnectionPool(manager, tb));
		manager.startupPool();
		SocketConnection c1 = manager.fetchConnection(true, false);
		SocketConnection c2 = manager.fetchConnection(true, false);
		assertNotSame(c1.getConnectionPool(), c2.getConnectionPool());

		// Only ta's pool is shut, so after both yields the next fetch comes from tb's pool. With
		// its one connection taken, a non-waiting fetch gets null.
		manager.shutdownPool(ta);
		c1.yieldConnection();
		c2.yieldConnection();
		SocketConnection c3 = manager.fetchConnection(true, false);
		assertSame(tb, c3.getConnectionPool().getTarget());
		assertNull(manager.fetchConnection(false, false));

		// After shutdownManager even a waiting fetch returns null rather than blocking.
		manager.shutdownManager();
		c3.yieldConnection();
		assertNull(manager.fetchConnection(true, false));
		manager.shutdownPool();
	}
}
