/*
 * Tests SmppSession against a one-shot SMSC on a loopback ServerSocket, and the SmppQueuedPacket
 * entries that pair requests with responses. answerBind runs on its own thread: it reads one PDU,
 * copies the PDU's sequence number into a BindTransmitterResp and writes that back, so the bind
 * gets a status 0 answer. The timeout test accepts the connection but never writes, so the short
 * socket timeout makes bind throw. The queue test matches responses to a request by sequence
 * number and wakes the waiter through ack.
 */
package com.soltedex.connect.server.composer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.solritra.common.lib.List;

import ie.omk.smpp.Connection;
import ie.omk.smpp.message.BindResp;
import ie.omk.smpp.message.BindTransmitterResp;
import ie.omk.smpp.message.EnquireLink;
import ie.omk.smpp.message.EnquireLinkResp;
import ie.omk.smpp.util.SMPPIO;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/**
 * The SMPP session of a connection, bound in asynchronous mode to an SMSC on loopback, and the
 * queue entries that match the SMSC's responses to the requests sent.
 */
public class SmppSessionTest
{
	@Test
	public void asyncBindReturnsTheSmscBindResponse() throws Exception
	{
		// Port 0 asks for any free port, and a backlog of 1 is enough for the single ESME that
		// connects.
		ServerSocket smsc = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// The answer must come from another thread because bind blocks the test thread until a
		// response is read.
		Thread answer = new Thread(() -> answerBind(smsc));
		answer.start();
		Socket socket = new Socket(InetAddress.getLoopbackAddress(), smsc.getLocalPort());
		// A lost answer then fails the read after 5 seconds instead of hanging the test.
		socket.setSoTimeout(5000);
		SmppSession session = new SmppSession(socket, true);

		BindResp resp = session.bind(Connection.TRANSMITTER, "esme", "secret", "", 0, 0, "");

		assertEquals(0, resp.getCommandStatus());
		assertEquals(Connection.BOUND, session.getState());
		session.force_unbind();
		socket.close();
		smsc.close();
		answer.join(5000);
	}

	@Test
	public void asyncBindWithNoAnswerFailsAfterTheSocketTimeout() throws Exception
	{
		ServerSocket smsc = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Socket socket = new Socket(InetAddress.getLoopbackAddress(), smsc.getLocalPort());
		// The accepted socket is never written to, so the ESME's read waits until the 300 ms
		// timeout raises a SocketTimeoutException, which is an IOException.
		Socket silent = smsc.accept();
		socket.setSoTimeout(300);
		try
		{
			new SmppSession(socket, true).bind(Connection.TRANSMITTER, "esme", "secret", "", 0, 0, "");
			fail("bound with no answer");
		}
		catch (IOException expected)
		{
		}
		finally
		{
			silent.close();
			socket.close();
			smsc.close();
		}
	}

	@Test
	public void queuedRequestIsAnsweredByTheResponseWithItsSequenceNumber() throws Exception
	{
		EnquireLink request = new EnquireLink(7);
		SmppQueuedPacket queued = new SmppQueuedPacket(request);
		List queue = new List();
		queue.insert(queued);
		queued.markAsSent();

		// Sequence number 8 differs from the request's 7, so no entry qualifies.
		assertNull(queue.getQualified(new EnquireLinkResp(8)));
		// No ack has been given yet, so the timed wait ends with null.
		assertNull(queued.waitForResponse(20));
		// Built from the request, the response carries its sequence number 7.
		EnquireLinkResp response = new EnquireLinkResp(request);
		SmppQueuedPacket answered = (SmppQueuedPacket) queue.getQualified(response);
		assertSame(queued, answered);
		// The ack comes from another thread, so the untimed waitForResponse below has something to
		// wake it.
		new Thread(() -> answered.ack(response)).start();
		assertSame(response, queued.waitForResponse());
	}

	/**
	 * Reads the bind request of one ESME and accepts it.
	 */
	private static void answerBind(ServerSocket smsc)
	{
		try (Socket esme = smsc.accept())
		{
			DataInputStream in = new DataInputStream(esme.getInputStream());
			// An SMPP PDU opens with its four-byte total length, which includes that field;
			// readInt consumes it, so the rest goes in from offset 4 and the header keeps its wire
			// offsets.
			byte[] pdu = new byte[in.readInt()];
			in.readFully(pdu, 4, pdu.length - 4);
			BindTransmitterResp resp = new BindTransmitterResp();
			// The sequence number is the fourth header field, bytes 12 to 15; echoing it lets the
			// ESME match this response to its bind.
			resp.setSequenceNum(SMPPIO.bytesToInt(pdu, 12, 4));
			resp.setSystemId("smsc");
			OutputStream out = esme.getOutputStream();
			resp.writeTo(out);
			out.flush();
			// Blocks until the ESME sends more or closes, keeping the socket open until the test
			// unbinds.
			in.read();
		}
		catch (IOException e)
		{
			// the ESME has gone
		}
	}
}
