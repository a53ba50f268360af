package com.soltedex.connect.server.composer;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.Semaphore;

/** A Semaphore-like utility that orders/prioritizes waiting callers.
    
    This class wraps a throttle semaphore and maintains three additional queues (LOW, NORMAL, HIGH). Once enough callers
    are already waiting on the throttle, further callers first wait in the queue for their priority, and releases
    prefer waking the higher priority queues. */
public final class PrioritySemaphore extends CRMObject
{
/**	The lowest priority of a Queued customer. */
	public static final int LOW = 0;
/**	The typical priority of a Queued customer. */
	public static final int NORMAL = 1;
/**	The most urgent priority of a Queued customer. */
	public static final int HIGH = 2;

/**	The number of callers waiting on the throttle at which new callers are placed in the priority queues. */
 	private final static int THROTTLE_SIZE = 4;
/**	Out of every DEQUEUE_FACTOR de-queues, one tries the LOW queue first and one tries the NORMAL queue first. */
 	private final static int DEQUEUE_FACTOR = 10;

	/**
	 * Holds the real permits; the three priority semaphores start at zero and only order callers
	 * waiting for it.
	 */
	private Semaphore throttle;
	private Semaphore low = new Semaphore(0); private Semaphore normal = new Semaphore(0);
	private Semaphore high = new Semaphore(0); private int deQueueCounter = 0;
	/** Callers that chose a priority queue and have not yet been released from it, indexed by priority. */
	private final int[] pending = new int[3];

/**	Construct a new {@link PrioritySemaphore} with the given int-value of available semaphores. 
	@param size the int-value of available semaphores that the holder of this instance can have max. */
	public PrioritySemaphore(int size) { this.throttle = new Semaphore(size); }

/**	Acquires a permit, first waiting in the queue of the given priority if too many callers are already waiting.
	@param priority the priority of this acquire, whose value should be one of LOW, NORMAL, or HIGH.*/
	public void acquire(int priority)
	{
		boolean wait;
		synchronized (this.throttle)
		{
			wait = this.throttle.getQueueSize() >= THROTTLE_SIZE;
			if (wait && priority >= LOW && priority <= HIGH) this.pending[priority]++;
		}
		if (wait) enQueue(priority);
		this.throttle.acquire();
	}

/**	Release a permit and, if the throttle queue is short enough, let one queued caller proceed. */
	public void release()
		{ synchronized (this.throttle) { this.throttle.release(); if (this.throttle.getQueueSize() <= THROTTLE_SIZE + 1) deQueue(); } }

/**	Perform the "enQueue" portion of how the lower priority queues are formed.
	@param priority the priority of this acquire, whose value should be one of LOW, NORMAL, or HIGH. */
	private void enQueue(int priority)
	{
		// A queued caller blocks here until a release wakes it, and then still has to acquire the
		// throttle itself.
		if (priority == HIGH) this.high.acquire();
		else if (priority == NORMAL) this.normal.acquire();
		else if (priority == LOW) this.low.acquire();
		else Debug.kcassert( false, "Bad Queue priority: " + priority);
	}

/**	Perform the "deQueue" portion of how the lower priority queues are formed. */
	private void deQueue()
	{
		boolean released = false;
		// The counter cycles 0..9, so LOW is tried first on one de-queue in ten and NORMAL first
		// on one in ten; the other eight go HIGH, NORMAL, LOW.
		final int deQueueMod = this.deQueueCounter % DEQUEUE_FACTOR;
		if (deQueueMod == 0) released = wake(LOW, this.low);
		else if (deQueueMod == 1) released = wake(NORMAL, this.normal);
	// so the lower priority queues are not starved, they are occasionally served first;
	// otherwise the queues are tried in order HIGH, NORMAL, LOW.
		this.deQueueCounter ++;
		// Reached when the favoured queue had no waiter or was not favoured, so at most one queued
		// caller is woken per release.
		if (!released) released = wake(HIGH, this.high);
		if (!released) released = wake(NORMAL, this.normal);
		if (!released) wake(LOW, this.low);
	}

/**	Lets one caller of the given priority leave its queue, even if it has not blocked there yet. */
	private boolean wake(int priority, Semaphore queue)
	{
		if (this.pending[priority] == 0) return false;
		this.pending[priority]--;
		queue.release();
		return true;
	}

/**	This doesn't actually give an exact number, as the queues may change at any time.
	@return the total number of callers waiting on the throttle and on the priority queues. */
	public int getQueueSize()
		{ return this.throttle.getQueueSize() + this.high.getQueueSize() + this.normal.getQueueSize() + this.low.getQueueSize(); }

/**	Describes the state of the throttle and the priority queues, for debugging. */
	@Override
	public String toString()
	{
		// Calls toString on each Semaphore, so the text shows whatever state that class reports.
		return "Throttle: [" + this.throttle
			+ "] High: [" + this.high
			+ "] Normal: [" + this.normal
			+ "] Low: [" + this.low + "]";
	}
}
