package com.soltedex.connect.server.vc;

import static org.junit.Assert.assertEquals;

import com.soltedex.connect.common.lib.CRMProperties;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.List;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;
import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.MXRecord;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.PTRRecord;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.Type;

/**
 * The virtual customer's DNS server, on a loopback port from its settings, sends the mail of
 * every domain to the virtual customer's host.
 */
public class VcDnsdServerTest
{
	private static SimpleResolver resolver;

	@BeforeClass
	public static void startServer() throws Exception
	{
		int port;
		try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress()))
		{
			port = free.getLocalPort();
		}
		Properties settings = new Properties();
		settings.setProperty("VC.DnsHost", "localhost");
		settings.setProperty("VC.DnsPort", String.valueOf(port));
		CRMProperties.setOverride("vcustomer.properties", settings);
		new VcDnsdServer();
		resolver = new SimpleResolver(InetAddress.getLoopbackAddress());
		resolver.setPort(port);
		resolver.setTimeout(Duration.ofSeconds(2));
	}

	@Test
	public void mxOfAnyDomainIsTheVirtualCustomerHost() throws Exception
	{
		Message answer = ask("customers.example.", Type.MX);

		assertEquals(Rcode.NOERROR, answer.getRcode());
		List<Record> mx = answer.getSection(Section.ANSWER);
		assertEquals(1, mx.size());
		assertEquals(Name.fromString("localhost."), ((MXRecord) mx.get(0)).getTarget());
		List<Record> glue = answer.getSection(Section.ADDITIONAL);
		assertEquals(InetAddress.getByName("localhost"), ((ARecord) glue.get(0)).getAddress());
	}

	@Test
	public void addressAndReverseLookupsNameTheVirtualCustomer() throws Exception
	{
		Record a = ask("mx.customers.example.", Type.A).getSection(Section.ANSWER).get(0);
		assertEquals(InetAddress.getByName("localhost"), ((ARecord) a).getAddress());
		Record ptr = ask("1.0.0.127.in-addr.arpa.", Type.PTR).getSection(Section.ANSWER).get(0);
		assertEquals(Name.fromString("localhost."), ((PTRRecord) ptr).getTarget());
		assertEquals(0, ask("customers.example.", Type.TXT).getSection(Section.ANSWER).size());
	}

	private static Message ask(String name, int type) throws Exception
	{
		return resolver.send(Message.newQuery(Record.newRecord(Name.fromString(name), type, DClass.IN)));
	}
}
