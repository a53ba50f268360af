package com.solritra.smtp.protocol;

import com.solritra.common.io.CRMOutputStream;
import com.solritra.common.lib.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The client side of an SMTP session (RFC 5321) on a connected socket: it reads the greeting,
 * introduces itself with EHLO (HELO for servers that do not know EHLO), and sends the commands of
 * mail transactions, returning each reply. STARTTLS (RFC 3207) turns the session into an
 * encrypted one.
 */
public class SmtpSender
{
	/**
	 * Longest reply line read.
	 */
	static final int MAX_REPLY_LINE = 4096;

	/**
	 * The name given in EHLO/HELO; null for the name of this machine.
	 */
	private static String localHostName = null;

	private Socket socket;
	private String host;
	private LineReader in;
	private EndTracker channel;
	private CRMOutputStream out;

	/**
	 * The service extensions of the last EHLO reply (keyword and parameters, upper case).
	 */
	private Vector<String> extensions = new Vector<String>();
	private boolean encrypted = false;

	/**
	 * Sets the host name given in EHLO/HELO, e.g. the name the reverse DNS look-up of this
	 * machine's address gives.
	 */
	public static synchronized void setLocalHostName(String hostName)
	{
		localHostName = hostName;
	}

	public static synchronized String getLocalHostName()
	{
		// The machine's name is looked up on every call when no name is set. The setting is
		// static, shared by all senders.
		return (localHostName != null) ? localHostName : Util.getLocalHostName();
	}

	/**
	 * @param socket a socket connected to an SMTP server
	 * @param host the name of the server, for the TLS handshake and the messages
	 */
	public SmtpSender(Socket socket, String host) throws IOException
	{
		this.socket = socket;
		this.host = host;
		in = new LineReader(new BufferedInputStream(socket.getInputStream()));
		// The tracker sits below the CRMOutputStream so it sees the bytes actually sent. data()
		// uses it to end the message on a line of its own.
		channel = new EndTracker(new BufferedOutputStream(socket.getOutputStream()));
		out = new CRMOutputStream("SMTP to " + host, channel);
	}

	/**
	 * Reads the server's greeting and sends EHLO, or HELO when EHLO is refused as unknown.
	 *
	 * @return the first negative reply, else the reply to EHLO/HELO
	 */
	public SmtpResponse open() throws IOException
	{
		// A negative greeting, such as 554, is returned before EHLO is sent.
		SmtpResponse reply = readReply();
		if (!reply.isPositive())
		{
			return reply;
		}
		return hello();
	}

	private SmtpResponse hello() throws IOException
	{
		// Cleared so that extensions named before STARTTLS are not trusted after it. After a HELO
		// the list stays empty.
		extensions.removeAllElements();
		SmtpResponse reply = command("EHLO " + getLocalHostName());
		if (reply.isPositive())
		{
			// readReply joins lines with '\n'. The first line is the greeting text and the rest
			// are keywords.
			String[] lines = reply.getText().split("\n");
			for (int i = 1; i < lines.length; i++)
			{
				extensions.addElement(lines[i].trim().toUpperCase());
			}
			return reply;
		}
		// Only a permanent refusal of EHLO, such as 500 or 502, falls back to HELO. A 4xx reply is
		// returned as is.
		if (reply.isTransient())
		{
			return reply;
		}
		return command("HELO " + getLocalHostName());
	}

	/**
	 * @param keyword a service extension, e.g. "STARTTLS"
	 * @return true if the server named the extension in its EHLO reply
	 */
	public boolean supports(String keyword)
	{
		String upper = keyword.toUpperCase();
		for (int i = 0; i < extensions.size(); i++)
		{
			String extension = extensions.elementAt(i);
			// Matches the whole keyword, with or without parameters: "SIZE" matches "SIZE
			// 1048576", while "8BIT" does not match "8BITMIME".
			if (extension.equals(upper) || extension.startsWith(upper + " "))
			{
				return true;
			}
		}
		return false;
	}

	public boolean isEncrypted()
	{
		return encrypted;
	}

	/**
	 * Sends STARTTLS, makes the TLS handshake and introduces itself again on the encrypted
	 * session.
	 *
	 * @return the refusal of STARTTLS, else the reply to the new EHLO/HELO
	 * @throws IOException also when the handshake fails
	 */
	public SmtpResponse startTls() throws IOException
	{
		SmtpResponse reply = command("STARTTLS");
		if (reply.getCode() != 220)
		{
			return reply;
		}
		SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
		// autoClose true means that closing the TLS socket also closes the plain one beneath it.
		SSLSocket ssl = (SSLSocket) factory.createSocket(socket, host, socket.getPort(), true);
		SSLParameters params = ssl.getSSLParameters();
		// Makes the handshake check the server certificate against host. A mismatch makes
		// startHandshake throw.
		params.setEndpointIdentificationAlgorithm("HTTPS");
		ssl.setSSLParameters(params);
		ssl.startHandshake();
		// Replaced so close() closes the TLS socket.
		socket = ssl;
		in.setInput(new BufferedInputStream(ssl.getInputStream()));
		channel.setOutput(new BufferedOutputStream(ssl.getOutputStream()));
		encrypted = true;
		// The session starts over after STARTTLS, so EHLO must be sent again and the extensions
		// read anew.
		return hello();
	}

	/**
	 * @param sender the reverse-path; null or "" for the null reverse-path
	 */
	public SmtpResponse mail(String sender) throws IOException
	{
		// null gives "MAIL FROM:<>".
		return command("MAIL FROM:<" + ((sender == null) ? "" : sender) + ">");
	}

	public SmtpResponse rcpt(String recipient) throws IOException
	{
		return command("RCPT TO:<" + recipient + ">");
	}

	/**
	 * Sends DATA and, once the server asks for it, the message and the end of data mark.
	 *
	 * @return the refusal of DATA, else the reply to the message
	 */
	public SmtpResponse data(SmtpSendable message) throws IOException
	{
		SmtpResponse reply = command("DATA");
		if (reply.getCode() != 354)
		{
			return reply;
		}
		message.writeTo(out);
		// If the message did not end with CR LF, one is added so the "." is a line of its own.
		if (!channel.endsWithCRLF())
		{
			write("");
		}
		write(".");
		return readReply();
	}

	/**
	 * Ends the current mail transaction.
	 */
	public SmtpResponse reset() throws IOException
	{
		return command("RSET");
	}

	public SmtpResponse noop() throws IOException
	{
		return command("NOOP");
	}

	public SmtpResponse quit() throws IOException
	{
		return command("QUIT");
	}

	/**
	 * Closes the streams and the socket.
	 */
	public void close()
	{
		Util.close(out);
		Util.close(socket);
	}

	private SmtpResponse command(String line) throws IOException
	{
		write(line);
		return readReply();
	}

	private void write(String line) throws IOException
	{
		// ISO-8859-1 writes one byte per char. Chars above 255 become '?'.
		out.write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
	}

	/**
	 * Reads a reply, joining the text of its lines with line breaks.
	 */
	private SmtpResponse readReply() throws IOException
	{
		StringBuffer text = new StringBuffer();
		while (true)
		{
			byte[] bytes = in.readLine(MAX_REPLY_LINE);
			if (bytes == null)
			{
				throw new EOFException("Connection closed by " + host);
			}
			String line = new String(bytes, StandardCharsets.ISO_8859_1);
			// Each reply line must start with three digits, or the reply is refused.
			if (line.length() < 3 || !Character.isDigit(line.charAt(0)) || !Character.isDigit(line.charAt(1))
				|| !Character.isDigit(line.charAt(2)))
			{
				throw new IOException("Bad SMTP reply from " + host + ": " + line);
			}
			if (text.length() > 0)
			{
				text.append('\n');
			}
			// Skips the code and the separator. A bare "250" adds empty text.
			text.append((line.length() > 4) ? line.substring(4) : "");
			// Only a '-' after the code continues the reply: "250-SIZE" goes on, "250 OK" ends it.
			// The code is taken from the last line.
			if (line.length() == 3 || line.charAt(3) != '-')
			{
				return new SmtpResponse(Integer.parseInt(line.substring(0, 3)), text.toString());
			}
		}
	}

	/**
	 * Passes the bytes on and remembers the last two, so that the end of data mark can be put on
	 * a line of its own.
	 */
	private static class EndTracker extends FilterOutputStream
	{
		/**
		 * -1 means nothing has been written yet, so endsWithCRLF is false.
		 */
		private int previous = -1;
		private int last = -1;

		EndTracker(OutputStream out)
		{
			super(out);
		}

		void setOutput(OutputStream out)
		{
			// Swaps the stream beneath the filter, so the tracking goes on across STARTTLS.
			this.out = out;
		}

		public void write(int b) throws IOException
		{
			out.write(b);
			previous = last;
			last = b & 0xff;
		}

		public void write(byte[] b, int off, int len) throws IOException
		{
			// Passes the array on whole, not byte by byte through write(int) as FilterOutputStream
			// would. A zero length leaves the tracked bytes unchanged.
			out.write(b, off, len);
			if (len == 1)
			{
				previous = last;
				last = b[off] & 0xff;
			}
			else if (len > 1)
			{
				previous = b[off + len - 2] & 0xff;
				last = b[off + len - 1] & 0xff;
			}
		}

		boolean endsWithCRLF()
		{
			return previous == '\r' && last == '\n';
		}
	}
}
