package com.soltedex.connect.common.lib;

/**
 * Counting semaphore whose acquire is not interruptible, and which tells how many callers are
 * waiting, so that callers can build queues on top of it (see PrioritySemaphore).
 */
public class Semaphore
{
	private int permits;
	private int waiting = 0;

	/**
	 * @param permits the number of permits available at first
	 */
	public Semaphore(int permits)
	{
		this.permits = permits;
	}

	/**
	 * Takes a permit, waiting until one is released if none is available.
	 */
	public synchronized void acquire()
	{
		// Counted before blocking, so getQueueSize and releaseIfWaiting include callers that are
		// still waiting.
		waiting++;
		boolean interrupted = false;
		// A loop, because another caller may take the permit between notify and wake-up.
		while (permits <= 0)
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
				// An interrupt is remembered and set again after a permit is taken, so acquire
				// never returns without a permit.
				interrupted = true;
			}
		}
		waiting--;
		permits--;
		if (interrupted)
		{
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Gives a permit back, waking one waiting caller.
	 */
	public synchronized void release()
	{
		permits++;
		notify();
	}

	/**
	 * Releases a permit only when a caller is waiting for one that is not already on its way.
	 *
	 * @return true if a permit was released
	 */
	public synchronized boolean releaseIfWaiting()
	{
		// Released permits that nobody has taken yet count as on their way. With 2 waiting and 1
		// permit this releases one more; with 1 waiting and 1 permit it releases nothing.
		if (waiting > permits)
		{
			release();
			return true;
		}
		return false;
	}

	/**
	 * @return the number of callers waiting in acquire
	 */
	public synchronized int getQueueSize()
	{
		return waiting;
	}

	public synchronized String toString()
	{
		return "permits=" + permits + " waiting=" + waiting;
	}
}
