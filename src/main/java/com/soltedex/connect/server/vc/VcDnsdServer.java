package com.soltedex.connect.server.vc;

import com.solritra.common.lib.CRMBaseThread;
import com.solritra.common.logging.CRMError;
import com.soltedex.connect.common.lib.Debug;

import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.MXRecord;
import org.xbill.DNS.Message;
import org.xbill.DNS.NSRecord;
import org.xbill.DNS.Name;
import org.xbill.DNS.Opcode;
import org.xbill.DNS.PTRRecord;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.Type;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

/**
 * A small DNS server that the virtual customer runs, so that the mail senders under test deliver
 * every domain's mail to it. It answers UDP queries for any name: MX with the virtual customer's
 * host, A with its address, PTR and NS with its host name. The host (VC.DnsHost, whose address
 * the server also listens on) and the port (VC.DnsPort) come from vcustomer.properties; the
 * mail senders' DNS server parameter then names that host and port. The thread does no database
 * work, so it runs as a plain base thread, with no server user.
 */
public class VcDnsdServer extends CRMBaseThread
{
	/** Error escalated when the server cannot listen */
	static final int ERROR_BIND = 3018;

	/** Time to live of the answers, in seconds */
	static final long TTL = 60;

	/** Preference of the MX answer */
	static final int MX_PREFERENCE = 10;

	private DatagramSocket socket;

	/** the virtual customer's host name, given in the answers */
	private Name host;

	/** the virtual customer's address, given in the answers */
	private InetAddress address;

	/**
	 * Reads the settings, opens the server's port and starts answering; if the port cannot be
	 * opened, the error is escalated and nothing answers.
	 */
	public VcDnsdServer()
	{
		super(false, "VC DNS server");
		VCConfig.getInstance();
		String hostName = VCConfig.getString("VC.DnsHost");
		int port = VCConfig.getInt("VC.DnsPort");
		try
		{
			// A name without a trailing dot is taken relative to the root, so it becomes absolute.
			host = Name.fromString(hostName, Name.root);
			address = InetAddress.getByName(hostName);
			// Binds to the host's own address only, not to every interface.
			socket = new DatagramSocket(new InetSocketAddress(address, port));
		}
		catch (IOException ex)
		{
			new CRMError(ERROR_BIND, "VC DNS server cannot listen on " + hostName + ":" + port + ": " + ex).escalate();
			// Without a socket the thread is never started.
			return;
		}
		Debug.VC.println("VC DNS server listening on " + address.getHostAddress() + ":" + port);
		// Must be set before start; a daemon thread does not keep the VM running.
		setDaemon(true);
		start();
	}

	public void execute()
	{
		// 512 bytes is the classic limit of a DNS message over UDP; longer queries are cut short.
		byte[] buffer = new byte[512];
		while (true)
		{
			// A fresh packet each time: receive shrinks a packet's length to what arrived, which
			// would limit the next receive.
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try
			{
				socket.receive(packet);
				// Only the received bytes; the buffer may still hold the tail of an earlier,
				// longer query.
				Message query = new Message(Arrays.copyOf(packet.getData(), packet.getLength()));
				byte[] answer = answer(query, host, address).toWire(512);
				socket.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
			}
			catch (IOException ex)
			{
				// a query that does not parse, or an answer that cannot be sent, is dropped
				Debug.VCV.println("VC DNS server: " + ex);
			}
		}
	}

	/**
	 * @return the answer to a query, from the virtual customer's host name and address
	 */
	private static Message answer(Message query, Name host, InetAddress address)
	{
		// The same id lets the resolver match the answer to its query.
		Message response = new Message(query.getHeader().getID());
		response.getHeader().setFlag(Flags.QR);
		response.getHeader().setFlag(Flags.AA);
		if (query.getHeader().getFlag(Flags.RD))
		{
			// RD is echoed as the query set it.
			response.getHeader().setFlag(Flags.RD);
		}
		Record question = query.getQuestion();
		if (question == null || query.getHeader().getOpcode() != Opcode.QUERY)
		{
			// No question, or another opcode: NOTIMP and nothing else.
			response.getHeader().setRcode(Rcode.NOTIMP);
			return response;
		}
		response.addRecord(question, Section.QUESTION);
		Name qname = question.getName();
		switch (question.getType())
		{
			case Type.MX:
				response.addRecord(new MXRecord(qname, DClass.IN, TTL, MX_PREFERENCE, host), Section.ANSWER);
				// An IPv6 address gives no A record, so the MX answer goes without the extra
				// address.
				if (address instanceof Inet4Address)
				{
					response.addRecord(new ARecord(host, DClass.IN, TTL, address), Section.ADDITIONAL);
				}
				break;
			case Type.A:
				// Likewise the A answer is empty for an IPv6 address.
				if (address instanceof Inet4Address)
				{
					response.addRecord(new ARecord(qname, DClass.IN, TTL, address), Section.ANSWER);
				}
				break;
			case Type.PTR:
				response.addRecord(new PTRRecord(qname, DClass.IN, TTL, host), Section.ANSWER);
				break;
			case Type.NS:
				response.addRecord(new NSRecord(qname, DClass.IN, TTL, host), Section.ANSWER);
				break;
			default:
				// no record of other types: an empty answer
				break;
		}
		return response;
	}
}
