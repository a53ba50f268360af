package com.solritra.common.net.dns;

import org.xbill.DNS.Message;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;

import java.util.List;

/**
 * The answer to one DNS query: the response code and the records of the answer section. A query
 * that no name server answered gives a response with no records and the code NO_ANSWER.
 */
public class DnsResponse
{
	/**
	 * Response code of a query that got no answer.
	 */
	public static final int NO_ANSWER = -1;

	private String qname;
	private int qtype;
	private int rcode;
	private DnsRecord[] answers;

	/**
	 * A query that got no answer.
	 */
	DnsResponse(String qname, int qtype)
	{
		this.qname = qname;
		this.qtype = qtype;
		rcode = NO_ANSWER;
		// An empty array, never null, so getAnswerCount gives 0.
		answers = new DnsRecord[0];
	}

	DnsResponse(String qname, int qtype, Message message)
	{
		this.qname = qname;
		this.qtype = qtype;
		rcode = message.getRcode();
		// Only the answer section is kept; the authority and additional records are dropped.
		List<Record> records = message.getSection(Section.ANSWER);
		answers = new DnsRecord[records.size()];
		for (int i = 0; i < answers.length; i++)
		{
			answers[i] = DnsRecord.from(records.get(i));
		}
	}

	public int getAnswerCount()
	{
		return answers.length;
	}

	public DnsRecord getAnswer(int i)
	{
		// i runs from 0 to getAnswerCount() - 1; any other value throws
		// ArrayIndexOutOfBoundsException.
		return answers[i];
	}

	/**
	 * @return the DNS response code (0 = no error, 3 = no such domain...), or NO_ANSWER
	 */
	public int getRcode()
	{
		return rcode;
	}

	/**
	 * A failure that asking again may cure: no answer at all, or a server failure.
	 */
	public boolean isTemporaryFailure()
	{
		// "No such domain" is not temporary: asking again gives the same answer.
		return rcode == NO_ANSWER || rcode == Rcode.SERVFAIL;
	}

	public String toString()
	{
		return "DNS " + qname + " type " + qtype + ": "
			+ (rcode == NO_ANSWER ? "no answer" : Rcode.string(rcode) + ", " + answers.length + " answers");
	}
}
