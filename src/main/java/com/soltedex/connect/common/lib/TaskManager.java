package com.soltedex.connect.common.lib;

import com.solritra.common.logging.Errors;

/**
 * Runs tasks on their own threads and lets the caller wait until all of them have completed.
 * Threads are named after the manager, e.g. "DumpServer-3".
 */
public class TaskManager
{
	private String name;
	private int threadPriority = Thread.NORM_PRIORITY;
	private int started = 0;
	private int running = 0;

	/**
	 * @param name name given to the task threads
	 */
	public TaskManager(String name)
	{
		this.name = name;
	}

	/**
	 * Sets the priority of the threads of tasks started from now on.
	 */
	public synchronized void setThreadPriority(int priority)
	{
		threadPriority = priority;
	}

	/**
	 * Starts the task on a new thread and returns at once.
	 */
	public synchronized void startTask(final Task task)
	{
		// Counted under the lock before the thread starts, so a waitAllComplete right after this
		// call waits for the task even if it has not begun.
		running++;
		Thread thread = new Thread(name + "-" + (++started))
		{
			public void run()
			{
				try
				{
					task.doTask();
				}
				catch (Throwable t)
				{
					Errors.println(t, name);
				}
				finally
				{
					taskDone();
				}
			}
		};
		// Daemon threads do not keep the JVM alive at exit.
		thread.setDaemon(true);
		thread.setPriority(threadPriority);
		thread.start();
	}

	private synchronized void taskDone()
	{
		running--;
		notifyAll();
	}

	/**
	 * Waits until every task started so far has completed.
	 */
	public synchronized void waitAllComplete()
	{
		while (running > 0)
		{
			try
			{
				wait();
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				return;
			}
		}
	}
}
