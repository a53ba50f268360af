package com.solritra.common.net.dns;

import org.xbill.DNS.MXRecord;
import org.xbill.DNS.PTRRecord;
import org.xbill.DNS.Record;

/**
 * One resource record of a DNS answer, with its owner name. MX and PTR records come as
 * DnsMxRecord and DnsPtrRecord.
 */
public class DnsRecord
{
	private String name;

	DnsRecord(Record record)
	{
		// true drops the final dot from the owner name.
		name = record.getName().toString(true);
	}

	/**
	 * Makes the record of the right class for a record of the wire format.
	 */
	static DnsRecord from(Record record)
	{
		// Only MX and PTR get their own class; other types keep just the owner name.
		if (record instanceof MXRecord)
		{
			return new DnsMxRecord((MXRecord) record);
		}
		if (record instanceof PTRRecord)
		{
			return new DnsPtrRecord((PTRRecord) record);
		}
		return new DnsRecord(record);
	}

	/**
	 * @return the owner name, without the final dot
	 */
	public String getName()
	{
		return name;
	}
}
