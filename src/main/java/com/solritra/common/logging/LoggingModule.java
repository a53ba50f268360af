package com.solritra.common.logging;

import com.solritra.common.ParameterCallback;

/**
 * Holds the callbacks through which the logging library reaches the application: the system
 * parameters and the escalation of errors. Until they are set, errors are only logged.
 */
public class LoggingModule
{
	private static LoggingModule instance = new LoggingModule();

	private ParameterCallback parameterCallback = null;
	private CRMErrorCallback errorCallback = null;

	private LoggingModule()
	{
	}

	public static LoggingModule getInstance()
	{
		return instance;
	}

	public void setParameterCallback(ParameterCallback callback)
	{
		// Null removes the callback, and notification lists are then empty.
		parameterCallback = callback;
	}

	/**
	 * @return the system parameter callback, or null if none is set
	 */
	public ParameterCallback getParameterCallback()
	{
		return parameterCallback;
	}

	public void setCRMErrorCallback(CRMErrorCallback callback)
	{
		// Null removes the callback: errors are then only printed, and their names come from the
		// type number.
		errorCallback = callback;
	}

	/**
	 * @return the error callback, or null if none is set
	 */
	public CRMErrorCallback getCRMErrorCallback()
	{
		return errorCallback;
	}
}
