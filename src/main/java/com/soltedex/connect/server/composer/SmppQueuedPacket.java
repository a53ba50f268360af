package com.soltedex.connect.server.composer;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.ListItem;

import ie.omk.smpp.message.SMPPPacket;
import ie.omk.smpp.message.SMPPResponse;

/**
 * An SMPP packet in the send or the unacknowledged queue of a connection. For a request it
 * records whether it was sent, when it is given up, and the response that acknowledged it, which
 * the thread that queued the request waits for. In the queue it answers the response that bears
 * its sequence number.
 */
public final class SmppQueuedPacket extends ListItem
{
	private final SMPPPacket packet;

	private boolean sent = false;

	private long sentAt = 0;

	private long discardTime = 0;

	private boolean acked = false;

	private SMPPResponse response = null;

	private long timeToGetResp = 0;

	public SmppQueuedPacket(SMPPPacket packet)
	{
		this.packet = packet;
	}

	public SMPPPacket getPacket()
	{
		return packet;
	}

	public boolean isRequest()
	{
		return packet.isRequest();
	}

	public synchronized boolean isSent()
	{
		return sent;
	}

	public synchronized void markAsSent()
	{
		sent = true;
		// sentAt is the start of timeToGetResp.
		sentAt = CRMTime.getCurrentMillis();
	}

	public synchronized long getDiscardTime()
	{
		return discardTime;
	}

	public synchronized void setDiscardTime(long discardTime)
	{
		this.discardTime = discardTime;
	}

	/**
	 * Acknowledges the request and wakes the threads waiting for its response.
	 *
	 * @param response the SMSC's response, or null when the request is given up
	 */
	public synchronized void ack(SMPPResponse response)
	{
		this.response = response;
		acked = true;
		// A request given up before it was sent keeps timeToGetResp at 0.
		if (sent)
		{
			timeToGetResp = CRMTime.getCurrentMillis() - sentAt;
		}
		// All waiters are woken, as more than one thread may wait on the same request.
		notifyAll();
	}

	/**
	 * Waits until the request is acknowledged.
	 *
	 * @return the response, or null if the request was given up
	 */
	public synchronized SMPPResponse waitForResponse()
	{
		// The loop waits again after a wakeup that came before ack. An interrupt returns null,
		// just as a given-up request does.
		while (!acked)
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
				return null;
			}
		}
		return response;
	}

	/**
	 * Waits until the request is acknowledged, at most the given time.
	 *
	 * @return the response, or null if the request was given up or the time ran out
	 */
	public synchronized SMPPResponse waitForResponse(long timeout)
	{
		long end = CRMTime.getCurrentMillis() + timeout;
		// A timeout of 0 or less returns at once, without waiting.
		while (!acked && CRMTime.getCurrentMillis() < end)
		{
			try
			{
				wait(end - CRMTime.getCurrentMillis());
			}
			catch (InterruptedException e)
			{
				return null;
			}
		}
		// Still null here when the time ran out before ack.
		return response;
	}

	/**
	 * @return the milliseconds from sending the request to its acknowledgement
	 */
	public synchronized long getTimeToGetResp()
	{
		return timeToGetResp;
	}

	/**
	 * A queued request answers the response that bears its sequence number.
	 */
	public boolean qualified(Object o)
	{
		// Only a queued request matches, and only a response (not a request) with the same
		// sequence number. A queued response matches nothing.
		return packet.isRequest() && o instanceof SMPPPacket && !((SMPPPacket) o).isRequest()
				&& ((SMPPPacket) o).getSequenceNum() == packet.getSequenceNum();
	}

	public String toString()
	{
		return packet.toString();
	}
}
