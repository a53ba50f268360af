/*
 * Runs a small UDP DNS responder on a loopback socket in a daemon thread and checks DnsNameServer
 * queries against it: MX and PTR answers decoded into typed records, NXDOMAIN for unknown names,
 * and the failure counter. startServer binds the socket on a free port before the client is built,
 * so the client takes its port from the socket. stopServer closes the socket, which makes receive
 * throw and ends the serving loop. The failure test closes the socket mid-test and then rebinds
 * the same port with start, so the existing client, which keeps its port, reaches the new
 * responder.
 */
package com.solritra.common.net.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.MXRecord;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.PTRRecord;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.Type;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Queries to a DNS server run by the test on loopback.
 */
public class DnsNameServerTest
{
	/**
	 * Shared by the test thread and the serving thread; start replaces it, and closing it is the
	 * only thing that stops the serving loop.
	 */
	private DatagramSocket serverSocket;
	private DnsNameServer server;

	@Before
	public void startServer() throws Exception
	{
		// Port 0 lets the system pick a free port, which is read back through getLocalPort.
		start(0);
		server = new DnsNameServer("127.0.0.1", serverSocket.getLocalPort());
	}

	private void start(int port) throws Exception
	{
		serverSocket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
		Thread t = new Thread()
		{
			public void run()
			{
				serve();
			}
		};
		// Daemon, so a serving thread still blocked in receive cannot keep the JVM running after
		// the tests.
		t.setDaemon(true);
		t.start();
	}

	@After
	public void stopServer()
	{
		serverSocket.close();
	}

	/**
	 * Answers MX for example.test and PTR for 127.0.0.1, NXDOMAIN for anything else.
	 */
	private void serve()
	{
		// One buffer is reused for every packet; a datagram longer than 512 bytes would be cut to
		// the buffer size.
		byte[] buf = new byte[512];
		try
		{
			while (true)
			{
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				serverSocket.receive(packet);
				// Copied to the received length because getData returns the whole reused buffer,
				// including stale bytes past this packet.
				Message query = new Message(java.util.Arrays.copyOf(packet.getData(), packet.getLength()));
				Record question = query.getQuestion();
				// The reply carries the query's ID with QR set and echoes the question, so the
				// client can pair it with its request.
				Message answer = new Message(query.getHeader().getID());
				answer.getHeader().setFlag(Flags.QR);
				answer.addRecord(question, Section.QUESTION);
				Name qname = question.getName();
				if (question.getType() == Type.MX && qname.equals(Name.fromString("example.test.")))
				{
					// Preference 20 is added before 10, so the records are not sorted; mxAnswer
					// expects the preference-10 record at index 1, which holds only if the client
					// keeps the order sent.
					answer.addRecord(new MXRecord(qname, DClass.IN, 300, 20, Name.fromString("mx2.example.test.")), Section.ANSWER);
					answer.addRecord(new MXRecord(qname, DClass.IN, 300, 10, Name.fromString("mx1.example.test.")), Section.ANSWER);
				}
				else if (question.getType() == Type.PTR && qname.equals(Name.fromString("1.0.0.127.in-addr.arpa.")))
				{
					answer.addRecord(new PTRRecord(qname, DClass.IN, 300, Name.fromString("host.example.test.")), Section.ANSWER);
				}
				else
				{
					// No answer records are added in this branch, so the reply has an empty answer
					// section.
					answer.getHeader().setRcode(Rcode.NXDOMAIN);
				}
				byte[] wire = answer.toWire();
				serverSocket.send(new DatagramPacket(wire, wire.length, packet.getSocketAddress()));
			}
		}
		catch (Exception ex)
		{
			// socket closed: the test is over
		}
	}

	@Test
	public void mxAnswer()
	{
		// 15 is the DNS type code of MX, the same type the responder checks with Type.MX.
		DnsResponse response = server.query("example.test", 15, 5000);
		assertEquals(Rcode.NOERROR, response.getRcode());
		assertEquals(2, response.getAnswerCount());
		// Index 1 is the second record sent, mx1 with preference 10; the name is expected without
		// its trailing dot.
		DnsMxRecord mx = (DnsMxRecord) response.getAnswer(1);
		assertEquals(10, mx.getPreference());
		assertEquals("mx1.example.test", mx.getExchange());
	}

	@Test
	public void ptrAnswer()
	{
		DnsResponse response = server.query("1.0.0.127.in-addr.arpa", 12, 5000);
		assertEquals(1, response.getAnswerCount());
		assertEquals("host.example.test", ((DnsPtrRecord) response.getAnswer(0)).getDomainPtr());
	}

	@Test
	public void unknownNameIsNoTemporaryFailure()
	{
		DnsResponse response = server.query("nowhere.test", 15, 5000);
		assertEquals(Rcode.NXDOMAIN, response.getRcode());
		assertEquals(0, response.getAnswerCount());
		// A name that does not exist is a definite answer, so it is neither a temporary failure
		// nor counted by getFailures.
		assertTrue(!response.isTemporaryFailure());
		assertEquals(0, server.getFailures());
	}

	@Test
	public void failuresCountUntilAnAnswer() throws Exception
	{
		// With the socket closed nothing answers, so each query runs out its short time limit and
		// is counted as a failure.
		serverSocket.close();
		assertTrue(server.query("example.test", 15, 300).isTemporaryFailure());
		assertTrue(server.query("example.test", 15, 300).isTemporaryFailure());
		assertEquals(2, server.getFailures());
		// Rebinds the port the client was built with; one answered query resets the failure count
		// to 0.
		start(server.getPort());
		assertEquals(2, server.query("example.test", 15, 5000).getAnswerCount());
		assertEquals(0, server.getFailures());
	}
}
