package com.solritra.common.net.dns;

import org.xbill.DNS.PTRRecord;

/**
 * A PTR record: the domain name that an address (in-addr.arpa name) points to.
 */
public class DnsPtrRecord extends DnsRecord
{
	private String domainPtr;

	DnsPtrRecord(PTRRecord record)
	{
		super(record);
		// true drops the final dot from the target name.
		domainPtr = record.getTarget().toString(true);
	}

	/**
	 * @return the domain name pointed to, without the final dot
	 */
	public String getDomainPtr()
	{
		return domainPtr;
	}

	public String toString()
	{
		return getName() + " PTR " + domainPtr;
	}
}
