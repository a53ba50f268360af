/*
 * Opens a pair of SocketConnections over a loopback listener before each test and releases both
 * afterwards. Objects must travel both ways, a copy built from a connection must keep writing into
 * the same stream, and isAlive probes must not disturb the serialized data. Releasing must close
 * the socket, so the other end sees end of stream. Repeated getObjectOutputStream or
 * getObjectInputStream calls give back the same stream and rename the connection.
 */
package com.solritra.common.net.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;

/**
 * A connection's life on loopback: open, send, receive, close.
 */
public class SocketConnectionTest
{
	private ServerSocket listener;
	private SocketConnection client;
	private SocketConnection server;

	@Before
	public void open() throws IOException
	{
		listener = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		// The client connects before accept is called; the backlog holds the pending connection,
		// so accept returns at once on the same thread.
		client = new SocketConnection(new Socket(InetAddress.getLoopbackAddress(), listener.getLocalPort()));
		server = new SocketConnection(listener.accept());
	}

	@After
	public void close() throws IOException
	{
		client.releaseConnection(null);
		server.releaseConnection(null);
		listener.close();
	}

	@Test
	public void objectsGoBothWays() throws Exception
	{
		// The client's output stream is made and flushed before the server's input stream is
		// created, because an ObjectInputStream blocks in its constructor until it reads the
		// header the peer's ObjectOutputStream writes.
		client.getObjectOutputStream("client").writeObject("ping");
		client.getObjectOutputStream("client").flush();
		ObjectInputStream in = server.getObjectInputStream("server");
		assertEquals("ping", in.readObject());
		// a second call hands out the same stream, under the new name
		assertSame(in, server.getObjectInputStream("renamed"));
		assertTrue(server.toString().contains("renamed"));

		server.getObjectOutputStream("server").writeObject(Integer.valueOf(7));
		server.getObjectOutputStream("server").flush();
		assertEquals(Integer.valueOf(7), client.getObjectInputStream("client").readObject());
	}

	@Test
	public void copyTakesOverTheStreams() throws Exception
	{
		client.getObjectOutputStream("client").writeObject("first");
		client.getObjectOutputStream("client").flush();
		assertEquals("first", server.getObjectInputStream("server").readObject());

		// The copy must write on the same ObjectOutputStream. A fresh one would send a new stream
		// header that the server's existing ObjectInputStream can't read as an object.
		SocketConnection copy = new SocketConnection(client);
		copy.getObjectOutputStream("copy").writeObject("second");
		copy.getObjectOutputStream("copy").flush();
		assertEquals("second", server.getObjectInputStream("server").readObject());
	}

	@Test
	public void probesLeaveTheObjectStreamIntact() throws Exception
	{
		ObjectOutputStream out = client.getObjectOutputStream("client");
		for (int i = 0; i < 200; i++)
		{
			// Two probes come before each of 200 objects; if a probe wrote or consumed bytes on
			// the socket, the dates read below would not match.
			assertTrue(client.isAlive());
			assertTrue(client.isAlive());
			out.writeObject(new Date(i));
			out.flush();
		}
		ObjectInputStream in = server.getObjectInputStream("server");
		for (int i = 0; i < 200; i++)
		{
			assertEquals(new Date(i), in.readObject());
		}
	}

	@Test
	public void releaseClosesTheConnection() throws Exception
	{
		assertTrue(client.isAlive());
		// This writes the header that the server's ObjectInputStream constructor waits for, so the
		// next line does not block.
		client.getObjectOutputStream("client");
		ObjectInputStream in = server.getObjectInputStream("server");
		client.releaseConnection(new IOException("test"));
		assertFalse(client.isAlive());
		assertNull(client.getSocket());
		try
		{
			client.getObjectOutputStream("client");
			fail("stream of a released connection");
		}
		catch (IOException ex)
		{
			// expected
		}
		try
		{
			// With the client closed, the server's read reaches end of stream, which
			// ObjectInputStream reports as EOFException.
			in.readObject();
			fail("read after the other end closed");
		}
		catch (EOFException ex)
		{
			// expected
		}
	}
}
