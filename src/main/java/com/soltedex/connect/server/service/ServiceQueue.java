package com.soltedex.connect.server.service;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.List;
import com.soltedex.connect.common.lib.Debug;

/**
 * First-in first-out queue of the requests waiting for a service's threads.
 * It holds at most a configured number of elements: enqueueSQE waits while
 * the queue is full, and a subclass may override enqueueSQE to place or
 * refuse elements its own way. Producers call enqueue and consumers call
 * dequeueSQE; each wakes the threads waiting on the other side.
 */
public class ServiceQueue extends CRMObject
{
	protected List listSQE = new List();

	private int csqeMax;

	public ServiceQueue(int csqeMaxIn)
	{
		csqeMax = csqeMaxIn;
	}

	/**
	 * Appends the element, waiting first while the queue is full.
	 */
	public synchronized void enqueueSQE(ServiceQueueElement sqeIn)
	{
		assertValid();
		// A loop, not an if: notifyAll wakes every producer, and each must recheck the count.
		while (isQueueFull())
		{
			waitOnThis();
		}
		listSQE.append(sqeIn);
		assertValid();
	}

	/**
	 * Queues the element through enqueueSQE and wakes the consumers.
	 */
	public synchronized void enqueue(ServiceQueueElement sqe)
	{
		enqueueSQE(sqe);
		notifyAll();
	}

	/**
	 * Removes the head of the queue, waiting up to msWait milliseconds for
	 * one when the queue is empty. Returns null if none came; a producer
	 * waiting on a full queue is woken when an element is taken.
	 */
	public synchronized ServiceQueueElement dequeueSQE(long msWait)
	{
		// Waits once: a timeout or a wake with nothing queued returns null and the caller asks
		// again. A msWait of 0 waits until notified.
		if (listSQE.itemCount() == 0)
		{
			try
			{
				wait(msWait);
			}
			catch (InterruptedException ex)
			{
			}
		}
		ServiceQueueElement sqe = (ServiceQueueElement) listSQE.removeHead();
		if (sqe != null)
		{
			// Wakes producers waiting in enqueueSQE.
			notifyAll();
		}
		return sqe;
	}

	public synchronized boolean isQueueFull()
	{
		// A limit lowered below the count keeps the elements; the queue counts as full until it
		// drains.
		return listSQE.itemCount() >= csqeMax;
	}

	public synchronized int getCount()
	{
		return listSQE.itemCount();
	}

	/**
	 * A larger limit lets waiting producers go on at once.
	 */
	public synchronized void setMaxCount(int csqeMaxIn)
	{
		csqeMax = csqeMaxIn;
		notifyAll();
	}

	/**
	 * A queue must be able to hold at least one element, or its producers
	 * would wait forever.
	 */
	public void assertValid()
	{
		Debug.kcassert(csqeMax > 0, "service queue length " + csqeMax);
	}

	/**
	 * Waits on the queue, holding its lock, for at most the given number of
	 * seconds or until the queue changes.
	 */
	public void waitOnThis(long seconds)
	{
		try
		{
			// Must be called holding this queue's lock; 0 seconds waits until notified.
			wait(seconds * 1000);
		}
		catch (InterruptedException ex)
		{
		}
	}
}
