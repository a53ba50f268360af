/*
 * Exercises SmtpConnection against the loopback SMTP server. It covers several messages sent over
 * one session and how server refusals map to the SENT, TEMPORARY_FAILURE, PERMANENT_FAILURE and
 * CONNECTION_FAILURE results. It also covers connections handed out by SmtpConnectionManager and
 * SmtpConnectionManagerFactory. Each test gets a fresh server from startServer, which stopServer
 * closes, and the server's refusedRecipient and response fields are changed mid-test to steer its
 * replies. A connection is opened before sending and given back with releaseConnection or, when it
 * came from a pool, with yieldConnection.
 */
package com.solritra.smtp.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solritra.common.io.CRMOutputStream;
import com.solritra.common.lib.VArray;
import com.solritra.common.net.connection.HostPort;
import com.solritra.smtp.protocol.AsciiString;
import com.solritra.smtp.protocol.LoopbackSmtpServer;
import com.solritra.smtp.protocol.SmtpResponse;
import com.solritra.smtp.protocol.SmtpSendable;
import com.soltedex.connect.server.composer.MimeTransferEncoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * SMTP connections sending to an SmtpReceiver on loopback, one by one and from pools.
 */
public class SmtpConnectionTest
{
	/**
	 * Counts sessions and keeps every received message, which the tests read back after sending.
	 */
	private LoopbackSmtpServer server;

	@Before
	public void startServer() throws Exception
	{
		server = new LoopbackSmtpServer();
	}

	@After
	public void stopServer() throws Exception
	{
		server.close();
	}

	/**
	 * A message whose data is already in transparent form, as the composer writes it.
	 */
	static class TestMessage implements SmtpSendable
	{
		/**
		 * Written out as ISO-8859-1 bytes unchanged, so it must already use CR LF line ends and
		 * doubled leading dots.
		 */
		private String data;
		private String[] recipients;

		TestMessage(String data, String... recipients)
		{
			this.data = data;
			this.recipients = recipients;
		}

		public String getEnvelopeSender()
		{
			return "sender@client.test";
		}

		public String[] getEnvelopeRecipients()
		{
			return recipients;
		}

		public void writeTo(CRMOutputStream out) throws IOException
		{
			out.write(data.getBytes(StandardCharsets.ISO_8859_1));
		}

		public Encryption getEncryption()
		{
			return Encryption.NONE;
		}
	}

	private SmtpConnection connect() throws IOException
	{
		// open reports failure by returning false, and getLastError then serves as the assertion
		// message.
		SmtpConnection conn = new SmtpConnection(new Socket(InetAddress.getLoopbackAddress(), server.getPort()), "loopback");
		assertTrue(conn.getLastError(), conn.open());
		return conn;
	}

	@Test
	public void messagesGoOutOneAfterTheOtherOnOneSession() throws Exception
	{
		// the composer makes the text SMTP safe: CR LF line ends, leading dots doubled
		AsciiString text = new AsciiString();
		// LF ends become CR LF and the leading dot is doubled; the receiving side removes the
		// extra dot again, so the stored data reads ".dot line".
		MimeTransferEncoder.makeSmtpSafe("Subject: one\n\n.dot line\n".getBytes(StandardCharsets.ISO_8859_1), text);
		SmtpConnection conn = connect();
		assertEquals(SmtpConnection.SENT, conn.sendMessage(new TestMessage(text.toString(), "a@server.test")));
		// data without a final line end still ends on a line of its own
		assertEquals(SmtpConnection.SENT, conn.sendMessage(new TestMessage("Subject: two\r\n\r\nno line end", "b@server.test")));
		// Null passes no error, in contrast with the dropped-session test, which releases with the
		// IOException it met.
		conn.releaseConnection(null);

		// One session for two messages shows the connection was reused; the second message gained
		// a final CR LF so the end marker could go on its own line.
		assertEquals(1, server.sessions);
		assertEquals(2, server.messages.size());
		assertEquals("Subject: one\r\n\r\n.dot line\r\n", new String(server.messages.elementAt(0).getData(), StandardCharsets.ISO_8859_1));
		assertEquals("Subject: two\r\n\r\nno line end\r\n", new String(server.messages.elementAt(1).getData(), StandardCharsets.ISO_8859_1));
		assertEquals("b@server.test", server.messages.elementAt(1).getRecipients()[0]);
	}

	@Test
	public void refusalsAreTemporaryOrPermanentAndKeepTheSession() throws Exception
	{
		SmtpConnection conn = connect();
		// From here on, RCPT for this address is refused; the error text carries the 550 reply and
		// the result is permanent.
		server.refusedRecipient = "nobody@server.test";
		assertEquals(SmtpConnection.PERMANENT_FAILURE, conn.sendMessage(new TestMessage("x\r\n", "nobody@server.test")));
		assertTrue(conn.getLastError(), conn.getLastError().contains("550"));

		// A storage-limit reply to the message data counts as a temporary failure.
		server.response = SmtpResponse.EXCEEDED_STORAGE_ALLOCATION;
		assertEquals(SmtpConnection.TEMPORARY_FAILURE, conn.sendMessage(new TestMessage("x\r\n", "a@server.test")));

		server.response = SmtpResponse.MESSAGE_ACCEPTED;
		// With one of two recipients refused, the message still goes to the other and counts as
		// SENT, and the session stays usable after all three replies.
		assertEquals(SmtpConnection.SENT, conn.sendMessage(new TestMessage("x\r\n", "nobody@server.test", "a@server.test")));
		assertTrue(conn.isUsable());
		conn.releaseConnection(null);
	}

	@Test
	public void droppedSessionIsAConnectionFailure() throws Exception
	{
		// a server that greets, answers EHLO and hangs up
		final ServerSocket hangUp = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread()
		{
			public void run()
			{
				try
				{
					Socket socket = hangUp.accept();
					OutputStream out = socket.getOutputStream();
					InputStream in = socket.getInputStream();
					out.write("220 ready\r\n".getBytes(StandardCharsets.ISO_8859_1));
					// Reads to the end of the client's first line before replying 250 and closing,
					// so open succeeds but the first send finds the peer gone.
					while (in.read() != '\n')
					{
					}
					out.write("250 hello\r\n".getBytes(StandardCharsets.ISO_8859_1));
					socket.close();
				}
				catch (IOException ex)
				{
				}
			}
		}.start();
		SmtpConnection conn = new SmtpConnection(new Socket(InetAddress.getLoopbackAddress(), hangUp.getLocalPort()), "hang-up");
		assertTrue(conn.open());
		// A vanished peer gives CONNECTION_FAILURE, after which the connection reports itself
		// neither usable nor alive.
		assertEquals(SmtpConnection.CONNECTION_FAILURE, conn.sendMessage(new TestMessage("x\r\n", "a@server.test")));
		assertFalse(conn.isUsable());
		assertFalse(conn.isAlive());
		// Releases with the error that ended the session.
		conn.releaseConnection(new IOException(conn.getLastError()));
		hangUp.close();
	}

	@Test
	public void mailFarmManagerHandsOutSessionsOfItsPool() throws Exception
	{
		VArray servers = new VArray();
		servers.addElement(new HostPort("127.0.0.1", server.getPort(), 2));
		SmtpConnectionManager manager = new SmtpConnectionManager(servers);
		SmtpConnection conn = (SmtpConnection) manager.fetchConnection(true, false);
		assertEquals(SmtpConnection.SENT, conn.sendMessage(new TestMessage("x\r\n", "a@server.test")));
		// Yielding returns the connection to the pool without closing it, so it stays usable until
		// the pool is shut down.
		conn.yieldConnection();
		assertTrue(conn.isUsable());
		manager.shutdownManager();
		manager.shutdownPool();
		// Shutting down the manager and the pool leaves the yielded connection unusable.
		assertFalse(conn.isUsable());
		assertEquals(1, server.messages.size());
	}

	@Test
	public void mailFarmBeyondTheCacheLimitStopsAfterUse() throws Exception
	{
		VArray servers = new VArray();
		servers.addElement(new HostPort("127.0.0.1", server.getPort(), 1));
		// A factory holding one manager: farm A fills the cache, and farm B is beyond the limit.
		SmtpConnectionManagerFactory factory = new SmtpConnectionManagerFactory(1);
		SmtpConnection cached = (SmtpConnection) factory.fetchConnection("farm A", servers, true, false);
		SmtpConnection uncached = (SmtpConnection) factory.fetchConnection("farm B", servers, true, false);
		assertEquals(SmtpConnection.SENT, uncached.sendMessage(new TestMessage("x\r\n", "a@server.test")));
		cached.yieldConnection();
		uncached.yieldConnection();
		assertTrue(cached.isUsable());
		// Yielding the uncached connection stops it, while the cached one stays usable and is
		// handed out again, as the same object, for farm A.
		assertFalse(uncached.isUsable());
		assertTrue(cached == factory.fetchConnection("farm A", servers, true, false));
	}
}
