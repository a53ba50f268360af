package com.solritra.smtp.connection;

import com.solritra.common.lib.ErrorMonitor;
import com.solritra.common.lib.VArray;
import com.solritra.common.net.connection.HostPort;
import com.solritra.common.net.connection.PersistentMultipleConnectionManager;
import com.solritra.common.net.connection.SocketConnector;

/**
 * Keeps SMTP sessions open to the servers of a mail farm, as many to each server as its entry
 * allows, and hands them out in turn (fetchConnection gives SmtpConnection objects). A user gives
 * a session back with yieldConnection after a message went through or was refused, and closes it
 * with releaseConnection after a failure; the pool opens a new one in its place.
 */
public class SmtpConnectionManager extends PersistentMultipleConnectionManager
{
	/**
	 * Failures in a row to open a session to a server of the farm after which an error is
	 * escalated.
	 */
	static final int FAILURES_ESCALATED = 10;

	/**
	 * Error escalated when the servers of the farm cannot be reached (mail send failure).
	 */
	static final int ERROR_MAIL_SEND = 1010;

	/**
	 * @param servers the HostPort entries of the mail farm (host, port, most connections)
	 */
	public SmtpConnectionManager(VArray servers)
	{
		// The monitor is named after the farm's server list.
		ErrorMonitor errorMonitor = new ErrorMonitor("SMTP mail farm " + servers);
		// After 10 failures in a row to open a session, error 1010 is escalated.
		errorMonitor.addEscalation(FAILURES_ESCALATED, ERROR_MAIL_SEND);
		setErrorMonitor(errorMonitor);

		for (int i = 0; i < servers.size(); i++)
		{
			// a copy of its own, since the connector set on it serves only this manager's pool
			HostPort entry = (HostPort) servers.elementAt(i);
			HostPort server = new HostPort(entry.getHost(), entry.getPort(), entry.getMaxConnections());
			server.setSocketBuilder(new SocketConnector(server));
			addConnectionPool(new SmtpConnectionPool(this, server));
		}
		// Started only once every server of the farm has its pool.
		startupPool();
	}
}
