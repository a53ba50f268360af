/*
 * Drives ErrorMonitor through runs of failures and successes while a callback on the LoggingModule
 * records every escalated error. The first test expects one escalation at the second failure in a
 * row and one at the third. At that last level failed answers true, and nothing more follows after
 * it. The second test expects succeeded to restart the count. The callback is removed after each
 * test so later tests don't record into this list.
 */
package com.solritra.common.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.CRMErrorCallback;
import com.solritra.common.logging.LoggingModule;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * Escalation of failures in a row and the stop and restart of the monitor.
 */
public class ErrorMonitorTest
{
	private final List<CRMError> escalated = new ArrayList<CRMError>();

	private void captureErrors()
	{
		LoggingModule.getInstance().setCRMErrorCallback(new CRMErrorCallback()
		{
			public String getErrorName(int errorType)
			{
				return "E" + errorType;
			}

			public void addContext(CRMError error)
			{
			}

			public void escalateError(CRMError error)
			{
				escalated.add(error);
			}
		});
	}

	@After
	public void removeCallback()
	{
		LoggingModule.getInstance().setCRMErrorCallback(null);
	}

	@Test
	public void escalatesEachLevelOnceAndStopsAtTheLast()
	{
		captureErrors();
		ErrorMonitor monitor = new ErrorMonitor("SMPP connection");
		// Two failures in a row escalate type 1031, and three escalate type 3028.
		monitor.addEscalation(2, 1031);
		monitor.addEscalation(3, 3028);
		assertFalse(monitor.failed("down"));
		assertFalse(monitor.failed());
		assertEquals(1, escalated.size());
		assertEquals(1031, escalated.get(0).getType());
		assertTrue(monitor.failed("down"));
		assertFalse(monitor.failed("down"));
		assertEquals(2, escalated.size());
		assertEquals(3028, escalated.get(1).getType());
		assertTrue(escalated.get(1).getMessage().startsWith("SMPP connection: down"));
	}

	@Test
	public void successRestartsTheCount()
	{
		captureErrors();
		ErrorMonitor monitor = new ErrorMonitor();
		monitor.addEscalation(2, 1031);
		monitor.failed();
		monitor.succeeded();
		assertFalse(monitor.failed());
		// This is the second failure since the success, so it reaches the only level and answers
		// true.
		assertTrue(monitor.failed());
		monitor.succeeded();
		monitor.failed();
		// The success restarts the count from zero, so again the second failure escalates, which
		// makes two errors in all.
		assertTrue(monitor.failed());
		assertEquals(2, escalated.size());
	}
}
