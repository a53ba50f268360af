/*
 * Runs the virtual customer component in the test VM with its settings overridden and its DNS and
 * SMTP on free loopback ports. It also runs a loopback SMTP server as the mail receiver and a JDK
 * HTTP server that records every request as a click. The tests send mail to the component's SMTP
 * port from a context-bearing envelope sender, then poll the component's tables, the mail receiver
 * and the click queue. They also query its DNS server with a dnsjava resolver.
 * startVirtualCustomer must run first: it sets every parameter and clears the rows before the
 * component starts.
 */
package com.soltedex.connect.server.vc;

import static com.soltedex.connect.server.test.Sql.count;
import static com.soltedex.connect.server.test.Sql.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.solritra.common.lib.VArray;
import com.solritra.smtp.protocol.LoopbackSmtpServer;
import com.solritra.smtp.protocol.SmtpMessage;
import com.soltedex.connect.common.lib.CRMProperties;
import com.soltedex.connect.common.lib.MessageContext;
import com.soltedex.connect.common.lib.SimpleEmailMessage;
import com.soltedex.connect.common.sysparam.tracker.TrackerHostPath;
import com.soltedex.connect.common.sysparam.vc.MailReceiverHost;
import com.soltedex.connect.common.sysparam.vc.MailReceiverPort;
import com.soltedex.connect.common.sysparam.vc.VCSmtpPort;
import com.soltedex.connect.server.service.CRMServices;
import com.soltedex.connect.server.test.ServerBehindLicence;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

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
 * The virtual customer component, started as the monitor starts it, on loopback ports: its DNS
 * server sends the mail of every domain to the virtual customer's host, and a message it receives
 * is logged, its tracked links are clicked (on a loopback HTTP server of the test standing for
 * the tracker) and it is answered, here (by the settings of the test) always with an auto reply to
 * the mail receiver, a loopback SMTP server of the test. Rows of the test: the virtual customer's
 * records of two message contexts.
 */
public class VirtualCustomerTest
{
	/**
	 * The three ids are consecutive (990101 to 990103), so the cleanup loop over
	 * CUSTOMER..CLICKING_CUSTOMER also clears rows whose customer id equals INSTANCE;
	 * CONVERTING_CUSTOMER lies outside that range and is cleared on its own.
	 */
	private static final long CUSTOMER = 990101;
	private static final long INSTANCE = 990102;
	private static final long CLICKING_CUSTOMER = 990103;
	private static final long CONVERTING_CUSTOMER = 990104;

	/**
	 * The virtual customer's SMTP port, which send connects to.
	 */
	private static int smtpPort;
	private static SimpleResolver resolver;
	private static LoopbackSmtpServer mailReceiver;
	private static HttpServer tracker;
	/** the requests that reached the tracker */
	private static final BlockingQueue<String> clicks = new LinkedBlockingQueue<String>();

	@BeforeClass
	public static void startVirtualCustomer() throws Exception
	{
		ServerBehindLicence.start();
		int dnsPort;
		// Binding to port 0 gets a port the system reports unused; the socket is closed so that
		// the component can bind that port itself.
		try (DatagramSocket free = new DatagramSocket(0, InetAddress.getLoopbackAddress()))
		{
			dnsPort = free.getLocalPort();
		}
		try (ServerSocket free = new ServerSocket(0))
		{
			smtpPort = free.getLocalPort();
		}
		Properties settings = new Properties();
		// Name and value pairs, read two at a time by the loop below, so the array must keep an
		// even length; every RV weight is 0 except RV.AutoReply, which the reply test relies on.
		String[] namesAndValues = { "VC.DnsHost", "localhost", "VC.DnsPort", String.valueOf(dnsPort),
			"VC.multitracker", "false", "VC.multimailreceiver", "false", "LogToDatabase", "true",
			"DatabaseAccess", "true", "TR.MaxClickes", "2", "TR.Click1Percent", "1", "TR.ReadDetector", "0",
			"TR.HtmlDetector", "0", "CT.ConversionClickRatio", "0",
			"RV.PersistentBounce", "0", "RV.TempBounce", "0", "RV.Unsubscribe", "0", "RV.UnsubscribeCust", "0",
			"RV.AutoReply", "1", "RV.NoContext", "0", "RV.ChangeToTextReply", "0", "RV.UnexpectedReply", "0" };
		for (int i = 0; i < namesAndValues.length; i += 2)
			settings.setProperty(namesAndValues[i], namesAndValues[i + 1]);
		// The override has to be in place before the VC component starts below, since it takes
		// these settings.
		CRMProperties.setOverride("vcustomer.properties", settings);
		mailReceiver = new LoopbackSmtpServer();
		VCSmtpPort.getInstance().setValue(String.valueOf(smtpPort));
		MailReceiverHost.getInstance().setValue("127.0.0.1");
		MailReceiverPort.getInstance().setValue(String.valueOf(mailReceiver.getPort()));
		// Port 0 picks a free port, and a backlog of 0 leaves the backlog to the system default.
		tracker = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		tracker.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws IOException
			{
				clicks.add(exchange.getRequestURI().toString());
				// 204 with length -1 sends headers only, no body.
				exchange.sendResponseHeaders(204, -1);
				exchange.close();
			}
		});
		tracker.start();
		// Tracked links are recognised by this prefix, so clicks land on the test server under
		// /kc, which trackedLinkOfMessageIsClicked expects.
		TrackerHostPath.getInstance().setValue("http://127.0.0.1:" + tracker.getAddress().getPort() + "/kc");
		// Covers 990101, 990102 and 990103.
		for (long customer = CUSTOMER; customer <= CLICKING_CUSTOMER; customer++)
		{
			sql("delete from CUSTOMER_QUEUE_VC where CUSTOMER_ID = ?", customer);
			sql("delete from VC_EMAIL_HISTORY where CUSTOMER_ID = ?", customer);
		}
		sql("delete from VC_CONVERSION_HISTORY where CUSTOMER_ID = ?", CONVERTING_CUSTOMER);

		CRMServices.startComponent(new VC());

		// Queries go to the component's DNS port; a 2-second timeout keeps an unanswered lookup
		// from stalling a test.
		resolver = new SimpleResolver(InetAddress.getLoopbackAddress());
		resolver.setPort(dnsPort);
		resolver.setTimeout(Duration.ofSeconds(2));
	}

	@Test
	public void receivedMessageIsLoggedAndAnswered() throws Exception
	{
		// The sender carries the message context as bounce.customer.instance.event, for example
		// bounce.990101.990102.0@localhost, which parseContextFromString reads back below.
		String sender = "bounce." + CUSTOMER + "." + INSTANCE + ".0@localhost";
		send(sender, "Our offer of the week.");

		MessageContext context = new MessageContext();
		context.parseContextFromString(sender);
		CustomerQueueVCRow logged = null;
		long end = System.currentTimeMillis() + 30000;
		// Polls every 200 ms for up to 30 s, until the logged row for this context exists and is
		// marked as an auto reply.
		while ((logged == null || !logged.isAutoReply()) && System.currentTimeMillis() < end)
		{
			Thread.sleep(200);
			logged = CustomerQueueVCTable.getInstance().getRowByContext(context);
		}
		assertNotNull(VCEmailHistoryTable.getInstance().getRowByKeys(CUSTOMER, INSTANCE, 0));
		assertTrue(logged.isAutoReply());
		SmtpMessage reply = null;
		// The reply goes back to the envelope sender; when several match, the last one in the list
		// is kept.
		for (SmtpMessage answer : mailReceiver.messages)
			if (answer.getRecipients()[0].equals(sender))
				reply = answer;
		assertNotNull(reply);
		// The auto reply comes from the address the test mail was sent to.
		assertEquals("customer@customers.example", reply.getSender());
		assertTrue(new String(reply.getData(), "UTF-8").contains("Subject: Auto reply"));
	}

	/**
	 * The settings of the test click one link of each message; links of the tracker only.
	 */
	@Test
	public void trackedLinkOfMessageIsClicked() throws Exception
	{
		String link = TrackerHostPath.getInstance().getString() + "/" + CLICKING_CUSTOMER + ".1.0.5";
		send("bounce." + CLICKING_CUSTOMER + "." + INSTANCE + ".0@localhost", "See " + link + " for details.");

		// poll returns null after 30 s without a click, which fails the comparison.
		assertEquals("/kc/" + CLICKING_CUSTOMER + ".1.0.5", clicks.poll(30, TimeUnit.SECONDS));
	}

	/**
	 * A conversion with interests and no total, of a customer that has no customer row here, is
	 * logged with the sum of its subtotals.
	 */
	@Test
	public void conversionWithSubtotalsIsLogged() throws Exception
	{
		VcConversion conversion = new VcConversion();
		conversion.setCustomerId(CONVERTING_CUSTOMER);
		conversion.addInterest("Sports");
		conversion.addInterest("Travel");
		conversion.getInterests();
		// The expected total is the sum of the conversion's own subtotals, taken before logging;
		// count yields 0 when no history row was written.
		long sum = 0;
		for (long subtotal : conversion.getSubtotals())
			sum += subtotal;

		VCLogger.getInstance().log(conversion);

		assertEquals(sum, count("select TOTAL_VALUE from VC_CONVERSION_HISTORY where CUSTOMER_ID = ?", CONVERTING_CUSTOMER));
	}

	@Test
	public void mxOfAnyDomainIsTheVirtualCustomerHost() throws Exception
	{
		// The MX target should be localhost., with its A record as glue in the additional section.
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
		// The reverse name of 127.0.0.1.
		Record ptr = ask("1.0.0.127.in-addr.arpa.", Type.PTR).getSection(Section.ANSWER).get(0);
		assertEquals(Name.fromString("localhost."), ((PTRRecord) ptr).getTarget());
		// The DNS server gives no answer records for TXT.
		assertEquals(0, ask("customers.example.", Type.TXT).getSection(Section.ANSWER).size());
	}

	/**
	 * Sends a message to the virtual customer, as a mail sender does, from the given envelope
	 * sender.
	 */
	private static void send(String sender, String body) throws Exception
	{
		// Sent over SMTP to the component's port, to a recipient in customers.example, so it is
		// handled as mail for a customer.
		SimpleEmailMessage mail = new SimpleEmailMessage();
		mail.setSender(sender);
		VArray to = new VArray();
		to.addElement("customer@customers.example");
		mail.setRecipients(to);
		mail.setSubject("Offer");
		mail.setBody(body);
		mail.setSmtpServer("127.0.0.1");
		mail.setSmtpPort(smtpPort);
		mail.send();
	}

	private static Message ask(String name, int type) throws Exception
	{
		// A single IN-class question of the given type, sent to the component's DNS server.
		return resolver.send(Message.newQuery(Record.newRecord(Name.fromString(name), type, DClass.IN)));
	}
}
