package com.solritra.common.net.dns;

import org.xbill.DNS.MXRecord;

/**
 * An MX record: a mail exchange host of a domain and its preference (lower is tried first).
 */
public class DnsMxRecord extends DnsRecord
{
	private int preference;
	private String exchange;

	DnsMxRecord(MXRecord record)
	{
		super(record);
		// The MX preference; lower is tried first.
		preference = record.getPriority();
		// true drops the final dot: "mail.example.com." becomes "mail.example.com".
		exchange = record.getTarget().toString(true);
	}

	public int getPreference()
	{
		return preference;
	}

	/**
	 * @return the mail exchange host name, without the final dot
	 */
	public String getExchange()
	{
		return exchange;
	}

	public String toString()
	{
		return getName() + " MX " + preference + " " + exchange;
	}
}
