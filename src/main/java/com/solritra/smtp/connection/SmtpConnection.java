package com.solritra.smtp.connection;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.net.connection.SocketConnection;
import com.solritra.smtp.SMTPModule;
import com.solritra.smtp.protocol.SmtpResponse;
import com.solritra.smtp.protocol.SmtpSendable;
import com.solritra.smtp.protocol.SmtpSender;

import java.io.IOException;
import java.net.Socket;

/**
 * An open SMTP session to a mail server (a relay of a mail farm, or a mail host of a domain),
 * that sends one message after the other. A connection that failed is not used again: its user
 * releases it instead of yielding it.
 *
 * The read time-out is MS.SmtpReadTimeOutSeconds; a connection unused for MS.CheckTimeOutPeriod
 * is checked with NOOP before it is handed out again.
 */
public class SmtpConnection extends SocketConnection
{
	/**
	 * Result of sendMessage: the server took the message.
	 */
	public static final int SENT = 0;

	/**
	 * Result of sendMessage: the server refused the message for now (4xx).
	 */
	public static final int TEMPORARY_FAILURE = 1;

	/**
	 * Result of sendMessage: the connection failed or the server closes it; the message may be
	 * sent again on another connection.
	 */
	public static final int CONNECTION_FAILURE = 2;

	/**
	 * Result of sendMessage: the server refused the message for good (5xx).
	 */
	public static final int PERMANENT_FAILURE = 3;

	/**
	 * Time given to the server to answer QUIT.
	 */
	static final int QUIT_TIMEOUT_MS = 5000;

	private String host;
	private SmtpSender sender;
	private String lastError = "";
	/**
	 * Starts at creation, so a new session is not asked with NOOP before its first use.
	 */
	private long msLastUsed = CRMTime.getCurrentMillis();
	private int cMessagesSent = 0;

	/**
	 * True once the session is unusable: I/O failed or the server closes it.
	 */
	private boolean broken = false;
	private boolean closed = false;

	/**
	 * @param socket a socket connected to the server
	 * @param host the name of the server
	 */
	public SmtpConnection(Socket socket, String host) throws IOException
	{
		super(socket);
		init(host);
	}

	/**
	 * Takes over a connection that a SocketConnector made.
	 */
	SmtpConnection(SocketConnection sconn, String host) throws IOException
	{
		super(sconn);
		init(host);
	}

	private void init(String host) throws IOException
	{
		this.host = host;
		// The parameter is in seconds: 90 gives a read time-out of 90000 ms.
		setReadTimeout(SMTPModule.getInstance().getInt("MS.SmtpReadTimeOutSeconds", 90) * 1000);
		sender = new SmtpSender(getSocket(), host);
	}

	/**
	 * Reads the server's greeting and introduces this host.
	 *
	 * @return false if the server refuses the session (see getLastError) or the connection fails
	 */
	public boolean open()
	{
		try
		{
			SmtpResponse reply = sender.open();
			if (!reply.isPositive())
			{
				lastError = host + ": " + reply;
				broken = true;
			}
		}
		catch (IOException ex)
		{
			fail(ex);
		}
		// A refused or failed open leaves broken set, so the connection is never used for a
		// message.
		return !broken;
	}

	/**
	 * Sends a message in one mail transaction: encryption first when the message requires it,
	 * then MAIL FROM, RCPT TO for each recipient and DATA. Recipients refused while others are
	 * taken do not fail the message. After a refusal the transaction is reset, so that the
	 * connection can send the next message.
	 *
	 * @return SENT, TEMPORARY_FAILURE, CONNECTION_FAILURE or PERMANENT_FAILURE; the reason of a
	 *         failure is told by getLastError
	 */
	public int sendMessage(SmtpSendable message)
	{
		// Cleared first, so a message sent with every recipient taken reports "".
		lastError = "";
		msLastUsed = CRMTime.getCurrentMillis();
		try
		{
			// STARTTLS is issued at most once per session; a session already encrypted goes
			// straight to MAIL FROM.
			if (message.getEncryption() != SmtpSendable.Encryption.NONE && !sender.isEncrypted())
			{
				if (!sender.supports("STARTTLS"))
				{
					lastError = host + ": STARTTLS is not offered, and the message requires encryption";
					// No transaction has started yet, so there is nothing to reset and the session
					// stays usable.
					return TEMPORARY_FAILURE;
				}
				SmtpResponse reply = sender.startTls();
				if (!reply.isPositive())
				{
					return refused(reply, "STARTTLS");
				}
			}
			SmtpResponse reply = sender.mail(message.getEnvelopeSender());
			if (!reply.isPositive())
			{
				return refused(reply, "MAIL FROM:<" + message.getEnvelopeSender() + ">");
			}
			String[] recipients = message.getEnvelopeRecipients();
			SmtpResponse refusal = null;
			String refusedRecipient = null;
			int cAccepted = 0;
			// The first refusal is kept to report, but a 421 replaces it, since it means the
			// server closes the session.
			for (int i = 0; i < recipients.length; i++)
			{
				reply = sender.rcpt(recipients[i]);
				if (reply.isPositive())
				{
					cAccepted++;
				}
				else if (refusal == null || reply.getCode() == 421)
				{
					refusal = reply;
					refusedRecipient = recipients[i];
				}
				// After 421 the server closes the session, so no further RCPT is sent.
				if (reply.getCode() == 421)
				{
					break;
				}
			}
			if (refusal != null)
			{
				String command = "RCPT TO:<" + refusedRecipient + ">";
				// The message fails only when no recipient was taken or the session ends;
				// otherwise DATA goes on and the refusal stays in lastError.
				if (cAccepted == 0 || refusal.getCode() == 421)
				{
					return refused(refusal, command);
				}
				lastError = host + ": " + refusal + " (" + command + ")";
			}
			reply = sender.data(message);
			if (!reply.isPositive())
			{
				return refused(reply, "DATA");
			}
			cMessagesSent++;
			return SENT;
		}
		catch (IOException ex)
		{
			fail(ex);
			return CONNECTION_FAILURE;
		}
	}

	/**
	 * Notes a refusal and resets the transaction.
	 */
	private int refused(SmtpResponse reply, String command) throws IOException
	{
		lastError = host + ": " + reply + " (" + command + ")";
		// No RSET after 421, as the server is closing the session.
		if (reply.getCode() == 421)
		{
			broken = true;
			return CONNECTION_FAILURE;
		}
		// A failed RSET leaves the transaction state unknown, so the session is not used again.
		if (!sender.reset().isPositive())
		{
			broken = true;
		}
		// Transient (4xx) replies give TEMPORARY_FAILURE, all others PERMANENT_FAILURE.
		return reply.isTransient() ? TEMPORARY_FAILURE : PERMANENT_FAILURE;
	}

	private void fail(IOException ex)
	{
		broken = true;
		lastError = host + ": " + ex;
	}

	/**
	 * @return why the last send (or open) failed, or which recipient a sent message did not
	 *         reach; "" when all went well
	 */
	public String getLastError()
	{
		return lastError;
	}

	/**
	 * @return the number of messages sent on this connection
	 */
	public int getMessagesSent()
	{
		return cMessagesSent;
	}

	/**
	 * @return false once the session failed or was closed
	 */
	public boolean isUsable()
	{
		return !broken && !closed;
	}

	/**
	 * Tells whether the session can still be used; one unused for MS.CheckTimeOutPeriod is asked
	 * with NOOP.
	 */
	public boolean isAlive()
	{
		if (!isUsable() || !super.isAlive())
		{
			return false;
		}
		// The period is in seconds; 10 gives 10000 ms, multiplied as a long.
		long msCheck = SMTPModule.getInstance().getInt("MS.CheckTimeOutPeriod", 10) * 1000L;
		if (CRMTime.getCurrentMillis() - msLastUsed < msCheck)
		{
			return true;
		}
		try
		{
			if (sender.noop().isPositive())
			{
				msLastUsed = CRMTime.getCurrentMillis();
				return true;
			}
			broken = true;
		}
		catch (IOException ex)
		{
			fail(ex);
		}
		return false;
	}

	/**
	 * Ends the session (with QUIT, unless it failed or a reason is given) and closes the
	 * connection.
	 */
	public void releaseConnection(Throwable reason)
	{
		// Only the first call goes on, even when two threads release at once; QUIT and close run
		// outside the lock.
		synchronized (this)
		{
			if (closed)
			{
				return;
			}
			closed = true;
		}
		// QUIT is sent only on a session that still works and was not released because of a
		// failure.
		if (reason == null && !broken)
		{
			try
			{
				// A short time-out keeps a server that does not answer QUIT from holding the
				// release for the full read time-out.
				setReadTimeout(QUIT_TIMEOUT_MS);
				sender.quit();
			}
			catch (IOException ex)
			{
				// the connection is closed anyway
			}
		}
		sender.close();
		super.releaseConnection(reason);
	}

	public String toString()
	{
		return "SMTP connection to " + host + " (" + cMessagesSent + " messages sent)";
	}
}
