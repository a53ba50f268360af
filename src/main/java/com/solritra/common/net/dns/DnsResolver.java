package com.solritra.common.net.dns;

import com.solritra.common.lib.VArray;
import com.solritra.common.logging.CRMError;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.dns.DNSNameServers;
import com.soltedex.connect.common.sysparam.dns.DNSRetries;
import com.soltedex.connect.common.sysparam.dns.DNSTestDomain;
import com.soltedex.connect.common.sysparam.dns.DNSTimeOutSeconds;
import com.soltedex.connect.common.sysparam.dns.MaxNameServerFailures;

/**
 * Sends DNS queries to the name servers of the system parameters (DNS servers, time-out,
 * retries): each query goes to the server with the fewest failures in a row, and a query that
 * fails with a temporary error is sent again, up to the number of retries, with the time-out
 * doubled each time.
 */
public class DnsResolver
{
	/**
	 * Error escalated when a name server does not answer.
	 */
	static final int ERROR_NAME_SERVER = 3032;

	/**
	 * Record type of the query that validateServer sends.
	 */
	static final int TYPE_NS = 2;

	/**
	 * Looks a name up.
	 *
	 * @param qname the name asked for (an in-addr.arpa name for a PTR query)
	 * @param qtype the record type asked for (12 = PTR, 15 = MX...)
	 * @return the answer; with no server configured or none answering, a response with no records
	 *         and the code DnsResponse.NO_ANSWER
	 */
	public static DnsResponse lookup(String qname, int qtype)
	{
		DNSNameServers servers = DNSNameServers.getInstance();
		int retries = DNSRetries.getInstance().getInt();
		long timeoutMs = DNSTimeOutSeconds.getInstance().getMillis();
		int maxFailures = MaxNameServerFailures.getInstance().getInt();

		// Stays NO_ANSWER when no server is configured.
		DnsResponse response = new DnsResponse(qname, qtype);
		// retries + 1 attempts: with 2 retries, 3 queries at most.
		for (int i = 0; i <= retries; i++)
		{
			// Asked anew on each attempt.
			DnsNameServer server = servers.getServer();
			if (server == null)
			{
				Debug.DNS.println("DnsResolver; no DNS server configured");
				break;
			}
			// The time-out doubles with each attempt: 5000 ms, then 10000, then 20000.
			response = server.query(qname, qtype, timeoutMs << i);
			Debug.DNSV.println("DnsResolver; " + server + " " + response);
			// Only a temporary failure is asked again; an answer or "no such domain" ends the
			// loop.
			if (!response.isTemporaryFailure())
			{
				break;
			}
			// == rather than >=, so the error is escalated once, when the count reaches the limit,
			// and not again until an answer resets it.
			if (server.getFailures() == maxFailures)
			{
				new CRMError(ERROR_NAME_SERVER, "DNS server " + server + " did not answer "
					+ maxFailures + " queries in a row").escalate();
			}
		}
		return response;
	}

	/**
	 * Asks every configured name server for the test domain and escalates an error for each one
	 * that does not answer, or when no server is configured.
	 */
	public static void validateServer()
	{
		String domain = DNSTestDomain.getInstance().getString();
		long timeoutMs = DNSTimeOutSeconds.getInstance().getMillis();
		VArray servers = DNSNameServers.getInstance().getDNSNameServers();
		if (servers == null || servers.size() == 0)
		{
			new CRMError(ERROR_NAME_SERVER, "No DNS server configured").escalate();
			return;
		}
		for (int i = 0; i < servers.size(); i++)
		{
			DnsNameServer server = (DnsNameServer) servers.elementAt(i);
			// One attempt per server, with the plain time-out and no retry.
			DnsResponse response = server.query(domain, TYPE_NS, timeoutMs);
			Debug.DNS.println("DnsResolver; validating " + server + ": " + response);
			// Only silence counts; a server that answers with an error code passes.
			if (response.getRcode() == DnsResponse.NO_ANSWER)
			{
				new CRMError(ERROR_NAME_SERVER, "DNS server " + server
					+ " does not answer for the test domain " + domain).escalate();
			}
		}
	}
}
