package com.solritra.common.lib;

import com.solritra.common.logging.CRMError;

/**
 * Counts the failures of an operation in a row and escalates errors as the count reaches the
 * levels set with addEscalation. Each level escalates its error once: the levels before the last
 * as warnings, the last at the severity of its error type. On reaching the last level the monitor
 * is stopped; a success resets the count and restarts it.
 */
public class ErrorMonitor extends CRMObject
{
	private String message;
	/**
	 * Each element is {failure count, error type} in the order added; failed relies on the counts
	 * increasing.
	 */
	private VArray<int[]> escalations = new VArray<int[]>();
	private int cFailures = 0;
	/** index of the next escalation level to reach */
	private int nextLevel = 0;

	public ErrorMonitor()
	{
		this(null);
	}

	/**
	 * @param message what the monitor watches, put in front of the escalated errors
	 */
	public ErrorMonitor(String message)
	{
		this.message = message;
	}

	/**
	 * Adds an escalation level; levels are added in increasing order of failures.
	 *
	 * @param cFailures the number of failures in a row that escalates
	 * @param errorType the type of the error escalated
	 */
	public synchronized void addEscalation(int cFailures, int errorType)
	{
		escalations.addElement(new int[] { cFailures, errorType });
	}

	/**
	 * Counts a failure.
	 *
	 * @return true if this failure stopped the monitor
	 */
	public boolean failed()
	{
		return failed(null);
	}

	/**
	 * Counts a failure, escalating the error of every level the count reaches.
	 *
	 * @param errMsg what failed, added to the escalated error
	 * @return true if this failure stopped the monitor
	 */
	public synchronized boolean failed(String errMsg)
	{
		cFailures++;
		boolean fWasStopped = isStopped();
		// A loop, not a test: one failure can pass several levels when counts are equal, or when
		// levels were added after the count had passed them.
		while (nextLevel < escalations.size() && cFailures >= escalations.elementAt(nextLevel)[0])
		{
			CRMError error = new CRMError(escalations.elementAt(nextLevel)[1], getErrorText(errMsg));
			// Advanced before the test below, so the test tells whether the level just reached was
			// the last.
			nextLevel++;
			if (nextLevel < escalations.size())
			{
				error.escalateWarning();
			}
			else
			{
				error.escalate();
			}
		}
		// True only on the failure that reaches the last level; further failures while stopped
		// return false, and so does every failure when no level is set.
		return !fWasStopped && isStopped();
	}

	/**
	 * Counts a success: the count of failures starts again from 0 and a stopped monitor restarts.
	 */
	public synchronized void succeeded()
	{
		cFailures = 0;
		nextLevel = 0;
	}

	/**
	 * @return true once the failures have reached the last escalation level
	 */
	private boolean isStopped()
	{
		// With no levels the monitor never stops.
		return escalations.size() > 0 && nextLevel == escalations.size();
	}

	private String getErrorText(String errMsg)
	{
		StringBuffer sb = new StringBuffer();
		if (message != null)
		{
			sb.append(message).append(": ");
		}
		if (errMsg != null)
		{
			sb.append(errMsg).append(": ");
		}
		sb.append(cFailures).append(" failures in a row");
		return sb.toString();
	}
}
