package com.solritra.common.lib;

import com.solritra.common.CommonModule;
import com.solritra.common.logging.Log;

/**
 * A thread that runs execute() and keeps a few columns describing what it is doing (the service
 * it works for, its status, the object it works on), shown by toString. With tracing on, every
 * change of a column is logged. Running out of memory in the thread goes to the out-of-memory
 * handler of the CommonModule.
 */
public abstract class CRMBaseThread extends Thread
{
	private static final int COL_STATUS = 1;
	/**
	 * columns holds indexes 0 to 2 and COL_STATUS is 1; any other index makes setColumnValue throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final int COL_MAX = 3;

	private boolean fTraceEnabled;
	private String[] columns = new String[COL_MAX];

	/**
	 * @param fTraceEnabled true to log every change of the thread's columns
	 * @param szThreadName the name of the thread, or null for the default name
	 */
	public CRMBaseThread(boolean fTraceEnabled, String szThreadName)
	{
		this.fTraceEnabled = fTraceEnabled;
		if (szThreadName != null)
		{
			setName(szThreadName);
		}
	}

	/**
	 * The work of the thread.
	 */
	public abstract void execute();

	public void run()
	{
		try
		{
			// Only OutOfMemoryError is caught here; any other throwable ends the thread through
			// the usual uncaught-exception path.
			execute();
		}
		catch (OutOfMemoryError e)
		{
			handleOutOfMemory(e);
		}
	}

	/**
	 * Hands the error to the CommonModule's out-of-memory handler; with no handler the error ends
	 * the thread.
	 */
	protected void handleOutOfMemory(OutOfMemoryError e)
	{
		ExceptionHandler handler = CommonModule.getInstance().getOutOfMemoryHandler();
		if (handler == null)
		{
			// Rethrown so that, with no handler set, the error is not swallowed.
			throw e;
		}
		handler.handle(e);
	}

	/**
	 * Sets the status column.
	 */
	public void updateStatus(String szStatus)
	{
		setColumnValue(COL_STATUS, szStatus);
	}

	/**
	 * Sets a column describing the thread's work.
	 */
	protected synchronized void setColumnValue(int col, String value)
	{
		columns[col] = value;
		if (fTraceEnabled)
		{
			// For example a thread named Worker with status "idle" logs "Worker [1] idle".
			Log.println(getName() + " [" + col + "] " + value);
		}
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer(getName());
		for (int i = 0; i < columns.length; i++)
		{
			if (columns[i] != null)
			{
				// Columns never set stay null and are left out, so a fresh thread shows only its
				// name.
				sb.append(' ').append(columns[i]);
			}
		}
		return sb.toString();
	}
}
