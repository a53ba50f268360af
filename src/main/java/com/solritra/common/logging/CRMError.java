package com.solritra.common.logging;

import com.solritra.common.ParameterCallback;
import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;

import java.io.Serializable;

/**
 * An error of a given type with its text, raised by escalating it. Escalation logs the error and
 * hands it to the CRMErrorCallback of the LoggingModule, which records it and, by its severity,
 * notifies the administrators or stops the process. The severity comes from the error type (see
 * ErrorTypes) unless the error is escalated at an explicit level.
 * Errors are serializable so that they can be queued for the error history.
 */
public class CRMError implements Serializable
{
	/**
	 * Serialized errors are queued for the error history, so a change to the fields must keep this
	 * value in step with the stored form.
	 */
	static final long serialVersionUID = 4263981402617253771L;

	/**
	 * System parameter that lists the addresses to notify of serious errors.
	 */
	private static final String ADMIN_NOTIFY_ADDRESSES = "ER.AdminNotifyAddresses";

	/**
	 * When set, every error carries the stack trace of its cause, or of the place where it was
	 * created.
	 */
	private static boolean addStackTrace = true;

	private int type;
	private String message;
	private String trace = null;
	private int severity;
	private long time;
	private String componentName = null;
	private String nodeName = null;
	private int nodeId = 0;
	private int vmId = 0;

	public CRMError(int type)
	{
		this(type, null, null);
	}

	public CRMError(int type, String message)
	{
		this(type, message, null);
	}

	public CRMError(int type, Throwable cause)
	{
		this(type, null, cause);
	}

	/**
	 * @param type the error type, one of the ErrorTypes constants
	 * @param message the text of the error; without one the cause's description is used
	 * @param cause the exception behind the error, or null
	 */
	public CRMError(int type, String message, Throwable cause)
	{
		this.type = type;
		this.severity = ErrorTypes.getDefaultSeverity(type);
		this.time = System.currentTimeMillis();
		if (message != null)
		{
			this.message = message;
		}
		else
		{
			// The message is never null: with neither text nor cause it is empty, which toString
			// relies on when it checks the length.
			this.message = (cause != null) ? cause.toString() : "";
		}
		if (addStackTrace)
		{
			// Without a cause, a fresh Throwable records where the error was created, so the trace
			// leads to the code that built the error.
			trace = Util.getStackTrace((cause != null) ? cause : new Throwable());
		}
		else if (cause != null && message != null)
		{
			trace = cause.toString();
		}
	}

	/**
	 * Turns the stack traces of errors created from now on on or off.
	 */
	public static void setAddStackTraceToError(boolean add)
	{
		addStackTrace = add;
	}

	/**
	 * Logs the error, if its severity requires reporting, and hands it to the registered
	 * CRMErrorCallback, which may stop the process.
	 */
	public void escalate()
	{
		CRMErrorCallback callback = LoggingModule.getInstance().getCRMErrorCallback();
		if (callback != null)
		{
			// The context is added first, so the printed line and the callback both see the
			// component, node and VM of the running process.
			callback.addContext(this);
		}
		if (Severity.isReportingRequired(severity))
		{
			// The line is printed before the callback acts, because the callback may stop the
			// process and the line would then be lost.
			Errors.println(toString());
		}
		if (callback != null)
		{
			callback.escalateError(this);
		}
	}

	/**
	 * Escalates the error as critical, whatever its type.
	 */
	public void escalateCritical()
	{
		escalateAt(Severity.CRITICAL);
	}

	/**
	 * Escalates a condition that the administrators must be alerted to while the process goes on:
	 * it is raised at error level, so that they are notified.
	 */
	public void escalateAlert()
	{
		escalateAt(Severity.ERROR);
	}

	/**
	 * Escalates the error at error level, whatever its type.
	 */
	public void escalateError()
	{
		escalateAt(Severity.ERROR);
	}

	/**
	 * Escalates the error as a warning, whatever its type.
	 */
	public void escalateWarning()
	{
		escalateAt(Severity.WARNING);
	}

	/**
	 * Escalates the error, then waits before the caller tries again; the wait grows with the number
	 * of escalations so far.
	 * @param count how many times the caller has escalated this failure
	 */
	public void escalateSleep(int count)
	{
		escalate();
		// The error is escalated before the wait, so it is reported even if the caller is
		// interrupted while sleeping.
		Util.sleepExp(count);
	}

	private void escalateAt(int severity)
	{
		// The new level replaces the type's default for good: a later plain escalate of this error
		// uses it too.
		this.severity = severity;
		escalate();
	}

	/**
	 * @return the addresses to notify of this error, a new list that the caller may extend
	 */
	public VArray getNotificationList()
	{
		VArray addresses = new VArray();
		ParameterCallback callback = LoggingModule.getInstance().getParameterCallback();
		// Without a parameter callback the list is empty and nobody is notified.
		if (callback != null)
		{
			addresses.merge((VArray) callback.getSysParamValue(ADMIN_NOTIFY_ADDRESSES, "valueCache"));
		}
		return addresses;
	}

	/**
	 * @return the name of the error type, as the application names it
	 */
	public String getErrorName()
	{
		CRMErrorCallback callback = LoggingModule.getInstance().getCRMErrorCallback();
		// Without an error callback the name is built from the type, e.g. "Error #3011".
		return (callback != null) ? callback.getErrorName(type) : "Error #" + type;
	}

	public int getType()
	{
		return type;
	}

	public String getMessage()
	{
		return message;
	}

	/**
	 * @return the stack trace or description of the cause, or null if there is none
	 */
	public String getTrace()
	{
		return trace;
	}

	public int getSeverity()
	{
		return severity;
	}

	/**
	 * @return the creation time in milliseconds since the epoch
	 */
	public long getTime()
	{
		return time;
	}

	public String getComponentName()
	{
		return componentName;
	}

	public void setComponentName(String componentName)
	{
		this.componentName = componentName;
	}

	public String getNodeName()
	{
		return nodeName;
	}

	public void setNodeName(String nodeName)
	{
		this.nodeName = nodeName;
	}

	public int getNodeId()
	{
		return nodeId;
	}

	public void setNodeId(int nodeId)
	{
		this.nodeId = nodeId;
	}

	public int getVmId()
	{
		return vmId;
	}

	public void setVmId(int vmId)
	{
		this.vmId = vmId;
	}

	/**
	 * @return the error name and type, the text and the trace, e.g.
	 *   "System parameter missing (3011): System parameter missing:MS.Foo"
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer(getErrorName());
		sb.append(" (").append(type).append(')');
		if (message.length() > 0)
		{
			sb.append(": ").append(message);
		}
		if (trace != null)
		{
			sb.append(Util.newLine).append(trace);
		}
		return sb.toString();
	}
}
