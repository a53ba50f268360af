package com.solritra.smtp.protocol;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.Util;
import com.solritra.smtp.SMTPModule;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * The server side of an SMTP session (RFC 5321) on a socket accepted by a listener: it greets
 * the client, takes the mail transactions and hands each message to its SmtpMessageHandler,
 * whose reply goes back to the client. The handler also decides which envelope addresses are
 * accepted.
 *
 * The system parameters SMTP.ReadTimeOutSeconds (how long a command is waited for),
 * SMTP.MaxMsgSize, SMTP.MinMsgSize and SMTP.MaxMsgCount (messages in one session) are read
 * through the SMTPModule.
 */
public class SmtpReceiver
{
	/**
	 * Longest command line taken.
	 */
	static final int MAX_COMMAND_LINE = 1000;

	private SmtpMessageHandler handler;
	private Socket socket;
	/**
	 * Never null: setGreetingString maps null to "".
	 */
	private String greeting = "";
	private boolean showHostname = false;

	private LineReader in;
	private OutputStream out;
	private String hostName;
	private int maxSize;
	private int minSize;
	private int maxCount;

	/**
	 * Whether the client has sent HELO or EHLO.
	 */
	private boolean greeted = false;

	/**
	 * The sender of the current mail transaction, null when none is open.
	 */
	private String sender = null;
	private Vector<String> recipients = new Vector<String>();
	/**
	 * Counts DATA transactions that reached the end of data mark, including those rejected for
	 * size.
	 */
	private int cMessages = 0;

	/**
	 * @param handler takes the messages received
	 * @param socket the accepted connection; the session closes it when it ends
	 */
	public SmtpReceiver(SmtpMessageHandler handler, Socket socket)
	{
		this.handler = handler;
		this.socket = socket;
	}

	/**
	 * Sets the text of the 220 greeting, which the current date follows.
	 */
	public void setGreetingString(String greeting)
	{
		this.greeting = (greeting == null) ? "" : greeting;
	}

	/**
	 * Sets whether the greeting, the EHLO/HELO reply and the closing replies name this host.
	 */
	public void setShowHostname(boolean showHostname)
	{
		this.showHostname = showHostname;
	}

	/**
	 * Runs the session until the client quits or closes the connection, then closes the socket.
	 *
	 * @throws InterruptedIOException when the client sends nothing for the read time-out; the
	 *         client is told so (421) first
	 * @throws IOException when the connection fails
	 */
	public void receiveMessages() throws IOException
	{
		SMTPModule module = SMTPModule.getInstance();
		try
		{
			maxSize = module.getInt("SMTP.MaxMsgSize", 1048576);
			minSize = module.getInt("SMTP.MinMsgSize", 0);
			maxCount = module.getInt("SMTP.MaxMsgCount", 100);
			// The parameter is in seconds and the socket wants milliseconds, so 120 becomes
			// 120000. An expired read throws SocketTimeoutException, an InterruptedIOException,
			// which the catch below answers with 421.
			socket.setSoTimeout(module.getInt("SMTP.ReadTimeOutSeconds", 120) * 1000);
			// The host name is looked up only when it is shown. hostPrefix never reads it
			// otherwise.
			hostName = showHostname ? Util.getLocalHostName() : null;
			in = new LineReader(new BufferedInputStream(socket.getInputStream()));
			out = new BufferedOutputStream(socket.getOutputStream());
			// Limits, time-out and streams must be ready before the greeting, since the client may
			// answer at once.
			reply(220, hostPrefix() + ((greeting.length() > 0) ? greeting + " " : "") + CRMTime.getCurrentRfc822Date());
			while (processCommand())
			{
			}
		}
		catch (InterruptedIOException ex)
		{
			try
			{
				// The 421 may fail on a broken connection. That failure is dropped so the time-out
				// is what propagates.
				reply(421, hostPrefix() + "Timeout waiting for the client, closing connection");
			}
			catch (IOException e)
			{
				// the timeout is what is reported
			}
			throw ex;
		}
		catch (OutOfMemoryError e)
		{
			// An OutOfMemoryError does not propagate. The finally block still closes the socket.
			module.handleOutOfMemory(e);
		}
		finally
		{
			Util.close(socket);
		}
	}

	/**
	 * Reads and answers one command.
	 *
	 * @return false when the session ends
	 */
	private boolean processCommand() throws IOException
	{
		byte[] bytes = in.readLine(MAX_COMMAND_LINE);
		if (bytes == null)
		{
			return false;
		}
		// ISO-8859-1 maps each byte to one char, so no input fails to decode.
		String line = new String(bytes, StandardCharsets.ISO_8859_1).trim();
		int space = line.indexOf(' ');
		// The verb is matched case-insensitively. The argument keeps its case.
		String verb = ((space < 0) ? line : line.substring(0, space)).toUpperCase();
		String arg = (space < 0) ? "" : line.substring(space + 1).trim();

		if (verb.equals("EHLO") || verb.equals("HELO"))
		{
			hello(verb, arg);
		}
		else if (verb.equals("MAIL"))
		{
			// MAIL is the only command besides QUIT that can end the session, once maxCount
			// messages are taken.
			return mail(arg);
		}
		else if (verb.equals("RCPT"))
		{
			rcpt(arg);
		}
		else if (verb.equals("DATA"))
		{
			data();
		}
		else if (verb.equals("RSET"))
		{
			// RSET clears the envelope but keeps the HELO/EHLO state.
			resetTransaction();
			reply(250, "OK");
		}
		else if (verb.equals("NOOP"))
		{
			reply(250, "OK");
		}
		else if (verb.equals("VRFY"))
		{
			reply(252, "Cannot VRFY user, but will accept message and attempt delivery");
		}
		else if (verb.equals("QUIT"))
		{
			reply(221, hostPrefix() + "closing connection");
			return false;
		}
		else
		{
			reply(500, "Command not recognized: " + verb);
		}
		return true;
	}

	private void hello(String verb, String arg) throws IOException
	{
		if (arg.length() == 0)
		{
			reply(501, "Syntax: " + verb + " hostname");
			return;
		}
		// A new HELO/EHLO drops any open transaction.
		resetTransaction();
		greeted = true;
		String text = hostPrefix() + "Hello " + arg;
		if (verb.equals("EHLO"))
		{
			// reply() sends each line of this text as its own reply line, so the keywords go out
			// as "250-8BITMIME", "250-PIPELINING" and a final "250 SIZE 1048576".
			text += "\n8BITMIME\nPIPELINING\nSIZE " + maxSize;
		}
		reply(250, text);
	}

	/**
	 * @return false when the session ends because it has taken its most messages
	 */
	private boolean mail(String arg) throws IOException
	{
		if (!greeted)
		{
			reply(503, "Send HELO or EHLO first");
			return true;
		}
		if (sender != null)
		{
			reply(503, "Sender already specified");
			return true;
		}
		// Checked at MAIL, not at DATA. With maxCount 100, the 101st MAIL gets 421 and the session
		// ends.
		if (cMessages >= maxCount)
		{
			reply(421, hostPrefix() + "Too many messages in one session, closing connection");
			return false;
		}
		// An empty address ("" from "FROM:<>") is accepted here as the null reverse-path.
		String address = parsePath(arg, "FROM:");
		if (address == null)
		{
			reply(501, "Syntax: MAIL FROM:<address>");
		}
		else if (!handler.checkEnvelopeSender(address))
		{
			reply(550, "Sender <" + address + "> rejected");
		}
		else
		{
			sender = address;
			reply(250, "Sender <" + address + "> OK");
		}
		return true;
	}

	private void rcpt(String arg) throws IOException
	{
		if (sender == null)
		{
			reply(503, "Need MAIL before RCPT");
			return;
		}
		String address = parsePath(arg, "TO:");
		// Unlike MAIL, RCPT takes no empty address.
		if (address == null || address.length() == 0)
		{
			reply(501, "Syntax: RCPT TO:<address>");
		}
		else if (!handler.checkEnvelopeRecipient(address))
		{
			reply(550, "Recipient <" + address + "> rejected");
		}
		else
		{
			recipients.addElement(address);
			reply(250, "Recipient <" + address + "> OK");
		}
	}

	/**
	 * Takes the message data up to the line with a single '.', removes the dot-stuffing (RFC 5321
	 * section 4.5.2), and replies with the handler's reply, unless the message is larger or
	 * smaller than the system parameters allow.
	 */
	private void data() throws IOException
	{
		// Recipients are only added while a sender is set, so an empty list covers both the
		// missing MAIL and the missing RCPT case.
		if (recipients.isEmpty())
		{
			reply(503, (sender == null) ? "Need MAIL command" : "Need RCPT command");
			return;
		}
		reply(354, "End data with <CR><LF>.<CR><LF>");
		ByteArrayOutputStream data = new ByteArrayOutputStream(8192);
		boolean tooLarge = false;
		while (true)
		{
			// The line limit is never below the message limit or the 1000 command limit. A longer
			// line throws and ends the session.
			byte[] line = in.readLine(Math.max(maxSize, MAX_COMMAND_LINE));
			if (line == null)
			{
				throw new EOFException("Connection closed during DATA");
			}
			// LineReader has already removed the CR LF, so this matches the line ".\r\n".
			if (line.length == 1 && line[0] == '.')
			{
				break;
			}
			// Removes dot-stuffing: "..x" is kept as ".x".
			int off = (line.length > 0 && line[0] == '.') ? 1 : 0;
			// once the message is too large the rest is read and dropped
			if (!tooLarge && data.size() + line.length - off + 2 > maxSize)
			{
				tooLarge = true;
				data.reset();
			}
			if (!tooLarge)
			{
				data.write(line, off, line.length - off);
				data.write('\r');
				data.write('\n');
			}
		}
		// The envelope is copied before resetTransaction clears it. The transaction ends whatever
		// the reply.
		String from = sender;
		String[] to = new String[recipients.size()];
		recipients.copyInto(to);
		resetTransaction();
		cMessages++;

		if (tooLarge)
		{
			reply(552, "Message exceeds the maximum size of " + maxSize + " bytes");
		}
		else if (data.size() < minSize)
		{
			reply(554, "Message is smaller than the minimum size of " + minSize + " bytes");
		}
		else
		{
			reply(handler.handleMessage(new SmtpMessage(from, to, data.toByteArray())));
		}
	}

	private void resetTransaction()
	{
		sender = null;
		recipients.removeAllElements();
	}

	/**
	 * Takes the address out of a "FROM:&lt;address&gt; parameters" or "TO:&lt;address&gt;"
	 * argument; the angle brackets may be missing.
	 *
	 * @return the address ("" for the null reverse-path), or null if the argument is malformed
	 */
	private static String parsePath(String arg, String prefix)
	{
		// The prefix is case-insensitive. Spaces are allowed after the colon but not before it.
		if (!arg.toUpperCase().startsWith(prefix))
		{
			return null;
		}
		String path = arg.substring(prefix.length()).trim();
		if (path.startsWith("<"))
		{
			int end = path.indexOf('>');
			// Parameters after '>', such as SIZE=, are ignored. A missing '>' gives null.
			return (end < 0) ? null : path.substring(1, end).trim();
		}
		int space = path.indexOf(' ');
		// Without brackets, the address ends at the first space.
		return (space < 0) ? path : path.substring(0, space);
	}

	private String hostPrefix()
	{
		// hostName is set whenever showHostname is true, so "null" is not printed.
		return showHostname ? hostName + " " : "";
	}

	private void reply(int code, String text) throws IOException
	{
		reply(new SmtpResponse(code, text));
	}

	/**
	 * Sends a reply, one line for each line of its text.
	 */
	private void reply(SmtpResponse response) throws IOException
	{
		// Every line but the last takes '-' after the code: "Hello x\n8BITMIME" gives "250-Hello
		// x" and "250 8BITMIME". Empty text gives the single line "250 ".
		String[] lines = response.getText().split("\r\n|\r|\n");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < lines.length; i++)
		{
			sb.append(response.getCode()).append((i < lines.length - 1) ? '-' : ' ').append(lines[i]).append("\r\n");
		}
		out.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
		// The output is buffered, so each reply is flushed or the client would wait.
		out.flush();
	}
}
