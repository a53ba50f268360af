package com.solritra.smtp.dms;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.Log;
import com.solritra.common.net.dns.DnsMxRecord;
import com.solritra.common.net.dns.DnsResolver;
import com.solritra.common.net.dns.DnsResponse;
import com.solritra.smtp.SMTPModule;
import com.solritra.smtp.connection.SmtpConnection;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

/**
 * A recipient domain of direct delivery: it sends messages to the domain's mail hosts (its MX
 * records in order of preference, else the domain itself), keeps the connections for the next
 * messages, and holds at most the connections that the DomainCache's limit allows, in use or
 * idle. A message waits while the domain has that many in use.
 *
 * After MSD.DomainDisableFailures connection failures in a row the domain is disabled for
 * MSD.DomainDisableMinutes; each time it fails again right after, the period doubles, up to
 * MSD.DomainDisableMaxMinutes. MSD.WarningMaxDomainFailures other failures in a row (temporary
 * connection failures apart) escalate a warning that the domain may be blocking our mail. A
 * connection sends at most MSD.MessagesPerConnection messages.
 */
public class Domain
{
	static final int SMTP_PORT = 25;

	/**
	 * DNS record type of mail exchange records.
	 */
	static final int TYPE_MX = 15;

	/**
	 * DNS response code of a name that does not exist.
	 */
	static final int RCODE_NXDOMAIN = 3;

	/**
	 * Error type of the warning about a domain that keeps refusing mail (mail send failure).
	 */
	static final int ERROR_MAIL_SEND = 1010;

	private String name;
	private DomainCache cache;

	/**
	 * The idle connections, the most recently used last.
	 */
	private Vector<SmtpConnection> idle = new Vector<SmtpConnection>();

	/**
	 * Connections open to the domain, in use or idle, including those being opened.
	 */
	private int cOpen = 0;

	/**
	 * Set once the domain is dropped from the cache: its connections are no longer kept.
	 */
	private boolean evicted = false;

	private int cConnectionFailures = 0;
	private long msDisablePeriod = 0;
	private long msDisabledUntil = 0;
	private int cFailures = 0;

	Domain(String name, DomainCache cache)
	{
		this.name = name;
		this.cache = cache;
	}

	/**
	 * @param message the message about to be sent; a domain is disabled for every message alike
	 * @return true while the domain is disabled after connection failures
	 */
	public synchronized boolean isDisabled(DMSMessage message)
	{
		// The message is not looked at.
		return CRMTime.getCurrentMillis() < msDisabledUntil;
	}

	/**
	 * Sends the message on a cached connection, or on a new one to the first mail host that takes
	 * it.
	 */
	public DMSResult sendMessage(DMSMessage message)
	{
		SmtpConnection conn;
		try
		{
			conn = takeConnection();
		}
		catch (InterruptedException ex)
		{
			// The interrupt flag is set again for the caller.
			Thread.currentThread().interrupt();
			return new DMSResult(SmtpConnection.CONNECTION_FAILURE, "Interrupted while waiting for a connection to " + name);
		}
		// A hit when a cached connection was taken.
		cache.countConnectionUse(conn != null);
		if (conn == null)
		{
			long msStart = CRMTime.getCurrentMillis();
			try
			{
				conn = connect();
			}
			catch (ConnectFailure failure)
			{
				// takeConnection counted the new connection in cOpen; as none was opened, its
				// place is given back.
				closed();
				record(failure.result);
				return failure.result;
			}
			// Only successful creations are timed: look-up, connect and the session's open.
			cache.countConnectionCreation(CRMTime.getCurrentMillis() - msStart);
		}
		SMTPModule module = SMTPModule.getInstance();
		// In seconds: 90 for a first attempt, 300 for a retry, giving 300000 ms.
		int readTimeout = message.isFirstSendAttempt() ? module.getInt("MS.SmtpReadTimeOutSeconds", 90)
			: module.getInt("MSD.SmtpRetryReadTimeOutSeconds", 300);
		conn.setReadTimeout(readTimeout * 1000);
		int code = conn.sendMessage(message);
		// A sent message gets no error message, even when lastError names a refused recipient.
		DMSResult result = new DMSResult(code, (code == SmtpConnection.SENT) ? null : conn.getLastError());
		giveBack(conn);
		record(result);
		return result;
	}

	/**
	 * Takes an idle connection that is still alive, or the right to open a new one, waiting while
	 * the domain has its most connections in use.
	 *
	 * @return the connection, or null when a new one is to be opened
	 */
	private SmtpConnection takeConnection() throws InterruptedException
	{
		while (true)
		{
			SmtpConnection conn;
			synchronized (this)
			{
				// Waits only while no connection is idle and the limit is reached; with no limit
				// set, Integer.MAX_VALUE means it never waits.
				while (idle.isEmpty() && cOpen >= cache.getMaxConnections(name))
				{
					wait();
				}
				if (idle.isEmpty())
				{
					// Counted before the connection exists, so callers opening at the same time
					// keep to the limit.
					cOpen++;
					return null;
				}
				// Takes the most recently used connection.
				conn = idle.remove(idle.size() - 1);
			}
			// The connection is no longer idle whether or not it is alive, so its slot is freed
			// first.
			cache.freeIdleSlot();
			// isAlive may send NOOP, so it runs outside the domain lock.
			if (conn.isAlive())
			{
				return conn;
			}
			conn.releaseConnection(new IOException("no longer alive: " + conn.getLastError()));
			// The dead connection leaves cOpen, and the loop tries again.
			closed();
		}
	}

	/**
	 * Looks up the mail hosts and opens an SMTP session to the first one that takes it.
	 *
	 * @throws ConnectFailure when the domain has no mail host, or none can be reached
	 */
	private SmtpConnection connect() throws ConnectFailure
	{
		DnsResponse response = DnsResolver.lookup(name, TYPE_MX);
		// A domain that does not exist fails for good; any other look-up error is a connection
		// failure that may be retried.
		if (response.getRcode() == RCODE_NXDOMAIN)
		{
			throw new ConnectFailure(DMSResult.NO_MAIL_HOST, "Domain " + name + " does not exist");
		}
		if (response.getRcode() != 0)
		{
			throw new ConnectFailure(SmtpConnection.CONNECTION_FAILURE, "MX look-up failed: " + response);
		}
		VArray hosts = getMailHosts(response);
		// Empty only for a null MX, since getMailHosts falls back to the domain name when there
		// are no MX records.
		if (hosts.size() == 0)
		{
			throw new ConnectFailure(DMSResult.NO_MAIL_HOST, "Domain " + name + " accepts no mail (null MX)");
		}
		// The read time-out also serves as the connect time-out.
		int timeout = SMTPModule.getInstance().getInt("MS.SmtpReadTimeOutSeconds", 90) * 1000;
		String error = null;
		for (int i = 0; i < hosts.size(); i++)
		{
			String host = (String) hosts.elementAt(i);
			Socket socket = new Socket();
			try
			{
				socket.connect(new InetSocketAddress(host, SMTP_PORT), timeout);
				SmtpConnection conn = new SmtpConnection(socket, host);
				if (conn.open())
				{
					return conn;
				}
				// A refused session moves on to the next host; the last error is reported.
				error = conn.getLastError();
				conn.releaseConnection(new IOException(error));
			}
			catch (IOException ex)
			{
				// Also closes the socket when the connect succeeded but building the connection
				// failed.
				Util.close(socket);
				error = host + ": " + ex;
			}
		}
		throw new ConnectFailure(SmtpConnection.CONNECTION_FAILURE, "No mail host of " + name + " took a connection, last: " + error);
	}

	/**
	 * @return the mail exchange hosts by preference, the domain itself when it has no MX record
	 *         (RFC 5321 section 5.1), none for a null MX (RFC 7505)
	 */
	private VArray getMailHosts(DnsResponse response)
	{
		VArray records = new VArray();
		for (int i = 0; i < response.getAnswerCount(); i++)
		{
			if (response.getAnswer(i) instanceof DnsMxRecord)
			{
				DnsMxRecord mx = (DnsMxRecord) response.getAnswer(i);
				int at = 0;
				// Inserting after equal preferences keeps the DNS order among them: preferences
				// 10, 5, 10 give 5, then both 10s in their order.
				while (at < records.size() && ((DnsMxRecord) records.elementAt(at)).getPreference() <= mx.getPreference())
				{
					at++;
				}
				records.insertElementAt(mx, at);
			}
		}
		VArray hosts = new VArray();
		if (records.size() == 0)
		{
			hosts.addElement(name);
		}
		for (int i = 0; i < records.size(); i++)
		{
			String exchange = ((DnsMxRecord) records.elementAt(i)).getExchange();
			// An empty or "." exchange is a null MX and yields no host; other hosts alongside it
			// are still kept.
			if (exchange.length() > 0 && !exchange.equals("."))
			{
				hosts.addElement(exchange);
			}
		}
		return hosts;
	}

	/**
	 * Keeps a connection that can send more messages, if the cache has room; closes it otherwise.
	 */
	private void giveBack(SmtpConnection conn)
	{
		// The idle slot is reserved last, so it is only taken for a connection that would be kept;
		// 80 messages at most per connection.
		if (conn.isUsable() && conn.getMessagesSent() < SMTPModule.getInstance().getInt("MSD.MessagesPerConnection", 80)
			&& cache.takeIdleSlot())
		{
			synchronized (this)
			{
				// Checked under the lock, since an evicted domain's idle list is never emptied
				// again and a connection added now would stay open.
				if (!evicted)
				{
					idle.addElement(conn);
					notifyAll();
					return;
				}
			}
			// The reserved slot was not used and is given back.
			cache.freeIdleSlot();
		}
		// QUIT only for a usable connection; a broken one is closed with its last error.
		conn.releaseConnection(conn.isUsable() ? null : new IOException(conn.getLastError()));
		closed();
	}

	/**
	 * A connection of the domain is closed, or was not opened.
	 */
	private synchronized void closed()
	{
		cOpen--;
		notifyAll();
	}

	/**
	 * Closes the idle connections for good, as the domain leaves the cache.
	 */
	void evict()
	{
		SmtpConnection[] closing;
		synchronized (this)
		{
			evicted = true;
			closing = idle.toArray(new SmtpConnection[idle.size()]);
			idle.removeAllElements();
			// Only idle connections leave cOpen here; those in use are counted down by giveBack.
			cOpen -= closing.length;
			notifyAll();
		}
		for (int i = 0; i < closing.length; i++)
		{
			// Slots freed and QUIT sent outside the domain lock.
			cache.freeIdleSlot();
			closing[i].releaseConnection(null);
		}
	}

	/**
	 * Counts the failures in a row, disabling the domain or warning about it as the system
	 * parameters say.
	 */
	private void record(DMSResult result)
	{
		SMTPModule module = SMTPModule.getInstance();
		String warning = null;
		synchronized (this)
		{
			if (result.isSuccess())
			{
				cConnectionFailures = 0;
				msDisablePeriod = 0;
				cFailures = 0;
				return;
			}
			if (result.isConnectionError())
			{
				cConnectionFailures++;
				// The count is not reset once it reaches the threshold, so each further connection
				// failure disables the domain again.
				if (cConnectionFailures >= module.getInt("MSD.DomainDisableFailures", 4))
				{
					long msMin = module.getInt("MSD.DomainDisableMinutes", 10) * 60000L;
					long msMax = module.getInt("MSD.DomainDisableMaxMinutes", 120) * 60000L;
					// With 10 and 120 minutes, the periods run 10, 20, 40, 80, then 120 every time
					// after.
					msDisablePeriod = (msDisablePeriod == 0) ? msMin : Math.min(2 * msDisablePeriod, msMax);
					msDisabledUntil = CRMTime.getCurrentMillis() + msDisablePeriod;
					Log.println("SMTP", "domain " + name + " disabled for " + (msDisablePeriod / 60000L) + " minutes after "
						+ cConnectionFailures + " connection failures in a row, last: " + result.getErrorMessage());
				}
			}
			else
			{
				// Any other failure ends the run of connection failures.
				cConnectionFailures = 0;
				msDisablePeriod = 0;
			}
			// Counts every failure but a retryable connection failure; NO_MAIL_HOST counts, and
			// CONNECTION_FAILURE leaves the count as it is.
			if (!result.isConnectionError() || result.isPermanentError())
			{
				cFailures++;
				// Equality makes the warning fire once per run of failures, at the threshold.
				if (cFailures == module.getInt("MSD.WarningMaxDomainFailures", 10))
				{
					warning = "Domain " + name + " refused " + cFailures + " messages in a row and may be blocking our mail, last: "
						+ result.getErrorMessage();
				}
			}
		}
		// Escalated outside the domain lock.
		if (warning != null)
		{
			new CRMError(ERROR_MAIL_SEND, warning).escalateWarning();
		}
	}

	/**
	 * No connection to the domain could be opened.
	 */
	private static class ConnectFailure extends Exception
	{
		private static final long serialVersionUID = 1L;

		DMSResult result;

		ConnectFailure(int code, String message)
		{
			super(message);
			result = new DMSResult(code, message);
		}
	}
}
