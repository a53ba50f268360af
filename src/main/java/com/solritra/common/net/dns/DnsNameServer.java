package com.solritra.common.net.dns;

import org.xbill.DNS.DClass;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Record;
import org.xbill.DNS.SimpleResolver;

import com.solritra.common.lib.CRMTime;

import java.io.IOException;
import java.time.Duration;

/**
 * A DNS server to ask, with the number of its consecutive failures to answer.
 */
public class DnsNameServer implements java.io.Serializable
{
	private String name;
	private int port;
	private int failures = 0;

	/**
	 * @param name host name or address of the server
	 * @param port its port (53 for DNS)
	 */
	public DnsNameServer(String name, int port)
	{
		this.name = name;
		this.port = port;
	}

	public String getName()
	{
		return name;
	}

	public int getPort()
	{
		return port;
	}

	/**
	 * @return how many queries in a row this server has not answered
	 */
	public synchronized int getFailures()
	{
		return failures;
	}

	/**
	 * Sends one query to this server. An answer sets the failure count back to 0; no answer adds
	 * one to it.
	 *
	 * @param qname the name asked for
	 * @param qtype the record type asked for (12 = PTR, 15 = MX...)
	 * @param timeoutMs how long to wait for the answer
	 * @return the answer, or a response with code NO_ANSWER
	 */
	DnsResponse query(String qname, int qtype, long timeoutMs)
	{
		long msStart = CRMTime.getCurrentMillis();
		DnsResponse response;
		try
		{
			// A resolver per query, so a timeout set here does not carry over to other queries.
			SimpleResolver resolver = new SimpleResolver(name);
			resolver.setPort(port);
			resolver.setTimeout(Duration.ofMillis(timeoutMs));
			// The name is taken relative to the root, so "example.com" asks for "example.com.". A
			// name that cannot be parsed throws an IOException and counts as no answer.
			Message query = Message.newQuery(Record.newRecord(Name.fromString(qname, Name.root), qtype, DClass.IN));
			response = new DnsResponse(qname, qtype, resolver.send(query));
		}
		catch (IOException ex)
		{
			response = new DnsResponse(qname, qtype);
		}
		synchronized (this)
		{
			// Any answer, even "no such domain", resets the count.
			failures = (response.getRcode() == DnsResponse.NO_ANSWER) ? failures + 1 : 0;
		}
		// Waiting time is counted for unanswered queries too.
		DNSCounterDefinition.countLookup(CRMTime.getCurrentMillis() - msStart, response.getRcode() != DnsResponse.NO_ANSWER);
		return response;
	}

	public String toString()
	{
		return name + ":" + port;
	}
}
