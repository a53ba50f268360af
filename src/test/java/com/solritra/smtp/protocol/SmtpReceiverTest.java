/*
 * Drives SmtpReceiver sessions through LoopbackSmtpServer in two ways: JavaMail's Transport as a
 * real client, and a raw socket that sends commands by hand. The JavaMail tests check what reaches
 * the handler: sender, recipients and data with dot stuffing removed. They also check that a
 * refused recipient is left out and that the handler's reply reaches the client. The raw test
 * checks the order of commands the receiver enforces. Each test starts a fresh server and closes
 * its listening socket afterwards.
 */
package com.solritra.smtp.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * SMTP sessions of the SmtpReceiver on loopback, with JavaMail as the client or a raw socket.
 */
public class SmtpReceiverTest
{
	/**
	 * Fresh for each test, so messages and the refusal settings never carry over between tests.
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
	 * mail.smtp.localhost fixes the name the client gives in its greeting, and sendpartial lets
	 * JavaMail send to the accepted recipients even when one is refused, reporting that one in a
	 * SendFailedException afterwards.
	 */
	private void send(String body, String... recipients) throws MessagingException
	{
		Properties props = new Properties();
		props.put("mail.smtp.host", "127.0.0.1");
		props.put("mail.smtp.port", String.valueOf(server.getPort()));
		props.put("mail.smtp.localhost", "client.test");
		props.put("mail.smtp.sendpartial", "true");
		Session session = Session.getInstance(props);
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress("sender@client.test"));
		for (int i = 0; i < recipients.length; i++)
		{
			message.addRecipient(Message.RecipientType.TO, new InternetAddress(recipients[i]));
		}
		message.setSubject("Hello");
		message.setText(body);
		Transport.send(message);
	}

	@Test
	public void messageReachesHandlerWithDotStuffingRemoved() throws Exception
	{
		// The client doubles each leading dot on the wire, including the lone dot that would
		// otherwise end the data; the receiver must undo this, so the handler sees the lines as
		// written, with CR LF ends.
		send("first line\n.starts with a dot\n.\nlast line\n", "a@server.test", "b@server.test");

		assertEquals(1, server.messages.size());
		SmtpMessage received = server.messages.elementAt(0);
		assertEquals("sender@client.test", received.getSender());
		assertEquals(2, received.getRecipients().length);
		// Recipients are kept in the order they were given.
		assertEquals("b@server.test", received.getRecipients()[1]);
		String data = new String(received.getData(), StandardCharsets.ISO_8859_1);
		assertTrue(data, data.contains("Subject: Hello\r\n"));
		assertTrue(data, data.contains("\r\nfirst line\r\n.starts with a dot\r\n.\r\nlast line\r\n"));
	}

	@Test
	public void refusedRecipientDoesNotGetTheMessage() throws Exception
	{
		// RCPT for this address is refused from here on.
		server.refusedRecipient = "nobody@server.test";
		try
		{
			send("text", "a@server.test", "nobody@server.test");
			fail("the refused recipient is reported");
		}
		catch (SendFailedException ex)
		{
			// With sendpartial, JavaMail still delivers to the good address and lists the refused
			// one in getInvalidAddresses.
			assertEquals("nobody@server.test", ex.getInvalidAddresses()[0].toString());
		}
		// The stored message lists only the accepted recipient.
		assertEquals(1, server.messages.size());
		assertEquals(1, server.messages.elementAt(0).getRecipients().length);
		assertEquals("a@server.test", server.messages.elementAt(0).getRecipients()[0]);
	}

	@Test
	public void handlerReplyReachesClient() throws Exception
	{
		// The handler's reply, 451 with this text, is sent back after the data instead of an
		// acceptance.
		server.response = SmtpResponse.rejectMessage("storage busy");
		try
		{
			send("text", "a@server.test");
			fail("the rejection is reported");
		}
		catch (MessagingException ex)
		{
			// The reply text may sit in the exception or in its nested one, so both are searched.
			String text = String.valueOf(ex) + " " + ex.getNextException();
			assertTrue(text, text.contains("451") && text.contains("storage busy"));
		}
	}

	@Test
	public void commandsOutOfOrderAreRefused() throws Exception
	{
		Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.getPort());
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
		OutputStream out = socket.getOutputStream();
		// The greeting is the string set by LoopbackSmtpServer followed by more text.
		assertTrue(in.readLine().startsWith("220 test server ready at "));
		// MAIL before HELO is out of order (503). After HELO, RCPT before MAIL is refused, MAIL
		// with the null sender is accepted, DATA without a recipient is refused and EXPN gets 500.
		assertEquals("503", command(in, out, "MAIL FROM:<a@b.test>"));
		assertEquals("250", command(in, out, "HELO client.test"));
		assertEquals("503", command(in, out, "RCPT TO:<a@b.test>"));
		assertEquals("250", command(in, out, "MAIL FROM:<>"));
		assertEquals("503", command(in, out, "DATA"));
		assertEquals("500", command(in, out, "EXPN list"));
		// After 221 the server closes the connection, so the next readLine returns null.
		assertEquals("221", command(in, out, "QUIT"));
		assertEquals(null, in.readLine());
		socket.close();
	}

	private static String command(BufferedReader in, OutputStream out, String line) throws Exception
	{
		out.write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
		// Only the three-digit code is compared, and readLine takes one line, so each reply is
		// expected to be a single line.
		return in.readLine().substring(0, 3);
	}
}
