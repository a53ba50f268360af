package com.solritra.smtp;

import com.solritra.common.ParameterCallback;
import com.solritra.common.lib.ExceptionHandler;

/**
 * Holds the callbacks through which the SMTP library reaches the application: the system
 * parameters that tune the SMTP sender, the direct delivery and the receiver, and the handling of
 * out-of-memory errors.
 */
public class SMTPModule
{
	private static SMTPModule instance = new SMTPModule();

	private ParameterCallback parameterCallback = null;
	private ExceptionHandler outOfMemoryHandler = null;

	private SMTPModule()
	{
	}

	public static SMTPModule getInstance()
	{
		return instance;
	}

	public void setParameterCallback(ParameterCallback callback)
	{
		parameterCallback = callback;
	}

	public void setOutOfMemoryHandler(ExceptionHandler handler)
	{
		outOfMemoryHandler = handler;
	}

	/**
	 * Reads an integer system parameter (its cached value).
	 *
	 * @param sysParamName the name of the parameter, e.g. "MS.SmtpReadTimeOutSeconds"
	 * @param defaultValue the value used when no parameter callback is set
	 */
	public int getInt(String sysParamName, int defaultValue)
	{
		// Read once into a local, so that a setter called at the same time cannot make it null
		// between the check and the call.
		ParameterCallback callback = parameterCallback;
		if (callback == null)
		{
			return defaultValue;
		}
		// With a callback set, defaultValue is not used: the cached value is taken as a Number and
		// cut to an int.
		return ((Number) callback.getSysParamValue(sysParamName, "valueCache")).intValue();
	}

	/**
	 * Hands the error to the out-of-memory handler; with no handler the error is thrown on.
	 */
	public void handleOutOfMemory(OutOfMemoryError e)
	{
		// Read once into a local for the same reason as in getInt.
		ExceptionHandler handler = outOfMemoryHandler;
		if (handler == null)
		{
			throw e;
		}
		handler.handle(e);
	}
}
