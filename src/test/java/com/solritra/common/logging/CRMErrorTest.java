/*
 * Registers callbacks on the shared LoggingModule and checks how CRMError uses them. escalate
 * first lets addContext adjust the error and then passes it to escalateError. toString begins with
 * the callback's name for the type, followed by the number. Severity follows the type unless a
 * warning, critical or alert escalation picks one. The notification list is a new VArray filled
 * from a system parameter. A stack trace is added to getTrace only while a static switch is on.
 * Both callbacks are cleared after every test.
 */
package com.solritra.common.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.solritra.common.ParameterCallback;
import com.solritra.common.lib.VArray;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * Escalation of errors through the callbacks of the LoggingModule, and their severities.
 */
public class CRMErrorTest
{
	private final List<String> calls = new ArrayList<String>();
	private CRMError escalated;

	private final CRMErrorCallback callback = new CRMErrorCallback()
	{
		public String getErrorName(int errorType)
		{
			return "Type" + errorType;
		}

		public void addContext(CRMError error)
		{
			calls.add("context");
			// The component name set here must still be on the error escalateError receives, which
			// shows context is added before escalation.
			error.setComponentName("Monitor");
		}

		public void escalateError(CRMError error)
		{
			calls.add("escalate");
			escalated = error;
		}
	};

	@After
	public void tearDown()
	{
		LoggingModule.getInstance().setCRMErrorCallback(null);
		LoggingModule.getInstance().setParameterCallback(null);
	}

	@Test
	public void escalationAddsContextThenReachesTheRegisteredCallback()
	{
		LoggingModule.getInstance().setCRMErrorCallback(callback);
		CRMError error = new CRMError(ErrorTypes.SYSPARAM_MISSING, "System parameter missing:X");
		error.escalate();

		assertEquals("[context, escalate]", calls.toString());
		assertSame(error, escalated);
		assertEquals("Monitor", escalated.getComponentName());
		// getErrorName supplies "Type3011", then the number follows in brackets, then the message.
		assertTrue(error.toString().startsWith("Type3011 (3011): System parameter missing:X"));
	}

	@Test
	public void severityComesFromTheTypeRangeUnlessEscalatedAtALevel()
	{
		LoggingModule.getInstance().setCRMErrorCallback(callback);
		// These four types are expected to map to four different severities.
		assertEquals(Severity.DIAGNOSTIC, new CRMError(ErrorTypes.EVENT_WITHOUT_LISTENER).getSeverity());
		assertEquals(Severity.WARNING, new CRMError(ErrorTypes.CONTENT_FAILURE).getSeverity());
		assertEquals(Severity.ERROR, new CRMError(ErrorTypes.STORAGE_FAILURE).getSeverity());
		assertEquals(Severity.CRITICAL, new CRMError(ErrorTypes.SYSPARAM_MISSING).getSeverity());

		new CRMError(ErrorTypes.ATTACHMENT_FILE_FAILURE, "File not found").escalateWarning();
		assertEquals(Severity.WARNING, escalated.getSeverity());
		new CRMError(ErrorTypes.CONTENT_FAILURE).escalateCritical();
		assertEquals(Severity.CRITICAL, escalated.getSeverity());
		new CRMError(ErrorTypes.DOMAIN_CONFIG_NOT_READY).escalateAlert();
		// An alert escalation is expected to report ERROR, not a level of its own.
		assertEquals(Severity.ERROR, escalated.getSeverity());
	}

	@Test
	public void notificationListIsANewListOfTheAdminAddresses()
	{
		final VArray admins = new VArray();
		admins.addElement("admin@example.com");
		LoggingModule.getInstance().setParameterCallback(new ParameterCallback()
		{
			public Object getSysParamValue(String sysParamName, String property)
			{
				// The name is checked inside the callback, so a request for any other parameter
				// fails the test.
				assertEquals("ER.AdminNotifyAddresses", sysParamName);
				return admins;
			}

			public Object getParameterLock(String sysParamName)
			{
				return null;
			}

			public void registerImmutableCached(String sysParamName)
			{
			}
		});

		VArray list = new CRMError(ErrorTypes.DB_UNEXPECTED_ERROR).getNotificationList();
		// The admins VArray must still hold one element afterwards, showing the returned list is
		// separate from the parameter value.
		list.addElement("dba@example.com");

		assertEquals(2, list.size());
		assertEquals("admin@example.com", list.elementAt(0));
		assertEquals(1, admins.size());
	}

	@Test
	public void stackTraceIsAddedOnlyWhileSwitchedOn()
	{
		Exception cause = new IllegalStateException("bad state");
		// The switch is static, so finally turns it back on even if the assertion fails.
		CRMError.setAddStackTraceToError(false);
		try
		{
			assertEquals("java.lang.IllegalStateException: bad state",
				new CRMError(ErrorTypes.UNEXPECTED_EXCEPTION, "failed", cause).getTrace());
		}
		finally
		{
			CRMError.setAddStackTraceToError(true);
		}
		// With the switch on, the trace holds stack frames, including this test class, where the
		// cause was created.
		assertTrue(new CRMError(ErrorTypes.UNEXPECTED_EXCEPTION, "failed", cause).getTrace()
			.contains("at com.solritra.common.logging.CRMErrorTest"));
	}
}
