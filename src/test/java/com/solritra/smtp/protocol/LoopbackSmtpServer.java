package com.solritra.smtp.protocol;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

/**
 * An SMTP server on a free loopback port for the tests: every accepted connection gets an
 * SmtpReceiver session, whose messages are kept. The test sets which recipient is refused and
 * what the server replies to a message.
 */
public class LoopbackSmtpServer implements SmtpMessageHandler
{
	/**
	 * Vector, since session threads append while the test thread reads.
	 */
	public final Vector<SmtpMessage> messages = new Vector<SmtpMessage>();
	/**
	 * Volatile so session threads see what the test sets; null refuses no recipient.
	 */
	public volatile String refusedRecipient = null;
	public volatile SmtpResponse response = SmtpResponse.MESSAGE_ACCEPTED;
	/**
	 * Only the acceptor thread increments this, so no count is lost.
	 */
	public volatile int sessions = 0;

	private ServerSocket serverSocket;

	public LoopbackSmtpServer() throws IOException
	{
		// Port 0 takes a free port; bound to loopback only.
		serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread("test SMTP server")
		{
			public void run()
			{
				try
				{
					while (true)
					{
						final Socket socket = serverSocket.accept();
						// Counted on accept, before the session runs.
						sessions++;
						new Thread("test SMTP session")
						{
							public void run()
							{
								SmtpReceiver receiver = new SmtpReceiver(LoopbackSmtpServer.this, socket);
								receiver.setGreetingString("test server ready at");
								try
								{
									receiver.receiveMessages();
								}
								catch (IOException ex)
								{
									// the session ends
								}
							}
						}.start();
					}
				}
				catch (IOException ex)
				{
					// closed
				}
			}
		};
		// Daemon, so the thread blocked in accept never keeps the JVM alive.
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort()
	{
		return serverSocket.getLocalPort();
	}

	public void close() throws IOException
	{
		// Ends the acceptor loop through its IOException; sessions already accepted are not closed
		// here.
		serverSocket.close();
	}

	public boolean checkEnvelopeSender(String sender)
	{
		return true;
	}

	public boolean checkEnvelopeRecipient(String recipient)
	{
		return !recipient.equals(refusedRecipient);
	}

	public SmtpResponse handleMessage(SmtpMessage message)
	{
		messages.addElement(message);
		// The reply is whatever the test last set.
		return response;
	}
}
