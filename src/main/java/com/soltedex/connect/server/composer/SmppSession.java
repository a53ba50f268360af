package com.soltedex.connect.server.composer;

import com.solritra.common.lib.CRMTime;

import ie.omk.smpp.Connection;
import ie.omk.smpp.event.ConnectionObserver;
import ie.omk.smpp.event.SMPPEvent;
import ie.omk.smpp.message.BindResp;
import ie.omk.smpp.message.SMPPPacket;
import ie.omk.smpp.message.SMPPResponse;
import ie.omk.smpp.message.Unbind;
import ie.omk.smpp.net.StreamLink;

import java.io.IOException;
import java.net.Socket;

/**
 * The SMPP session of a connection over a socket that the connection pool has already opened.
 * Beside what the library's Connection does, it sends an unbind request that a connection has
 * queued as it is, so that the SMSC's response matches the queued request, and its bind returns
 * the SMSC's bind response also when packets are read asynchronously.
 */
public class SmppSession extends Connection
{
	/** the longest wait for a bind response, in milliseconds: the socket's read timeout */
	private long bindTimeout;

	/** the bind response read by the receiver thread, in asynchronous mode */
	private BindResp bindResp = null;

	/** true once the bind response came in, or the receiver thread ended before it */
	private boolean bindAnswered = false;

	/**
	 * @param socket the open socket to the SMSC
	 * @param async true to read packets on a receiver thread and hand them to the observers,
	 *              false to read each response in the call that sent its request
	 */
	public SmppSession(Socket socket, boolean async) throws IOException
	{
		super(new StreamLink(socket.getInputStream(), socket.getOutputStream()), async);
		// The bind waits this long. A read timeout of 0 leaves no time to wait for an asynchronous
		// bind response.
		bindTimeout = socket.getSoTimeout();
	}

	/**
	 * Binds to the SMSC and returns its bind response; in asynchronous mode it waits for the
	 * response that the receiver thread reads.
	 *
	 * @throws IOException if no bind response came within the socket's read timeout
	 */
	public BindResp bind(int type, String systemID, String password, String systemType,
			int typeOfNum, int numberPlan, String addrRange) throws IOException
	{
		if (!asyncComms)
		{
			return super.bind(type, systemID, password, systemType, typeOfNum, numberPlan, addrRange);
		}
		// Added before the bind is sent, so a response read at once by the receiver thread is not
		// missed.
		ConnectionObserver waiter = new ConnectionObserver()
		{
			public void packetReceived(Connection source, SMPPPacket packet)
			{
				if (packet instanceof BindResp)
				{
					bindAnswered((BindResp) packet);
				}
			}

			public void update(Connection source, SMPPEvent event)
			{
				if (event.getType() == SMPPEvent.RECEIVER_EXIT)
				{
					// The receiver thread ended before any bind response came. Answering null ends
					// the wait, and bind then throws.
					bindAnswered(null);
				}
			}
		};
		addObserver(waiter);
		try
		{
			// In asynchronous mode the value returned here is not used; the response comes through
			// the observer.
			super.bind(type, systemID, password, systemType, typeOfNum, numberPlan, addrRange);
			// Same monitor as bindAnswered, which sets the fields and notifies.
			synchronized (this)
			{
				long end = CRMTime.getCurrentMillis() + bindTimeout;
				while (!bindAnswered && CRMTime.getCurrentMillis() < end)
				{
					try
					{
						wait(end - CRMTime.getCurrentMillis());
					}
					catch (InterruptedException e)
					{
						// An interrupt ends the wait. The bind still returns a response that came
						// before it.
						break;
					}
				}
				// Null both when the time ran out and when the receiver thread ended first.
				if (bindResp == null)
				{
					throw new IOException("No bind response from the SMSC");
				}
				return bindResp;
			}
		}
		finally
		{
			// Removed on every way out, so the observer does not outlive this bind.
			removeObserver(waiter);
		}
	}

	private synchronized void bindAnswered(BindResp resp)
	{
		bindResp = resp;
		bindAnswered = true;
		notifyAll();
	}

	/**
	 * Sends the given unbind request.
	 *
	 * @return the SMSC's response in synchronous mode; null in asynchronous mode, where the
	 *         response reaches the observers
	 */
	public SMPPResponse unbind(Unbind request) throws IOException
	{
		// Sends the queued request itself, not a new one, so it keeps its sequence number and the
		// SMSC's response matches it.
		return sendRequestInternal(request);
	}
}
