package com.solritra.common.logging;

import com.solritra.common.lib.Util;

/**
 * Error output of the process: error lines go to the log like Log's lines, marked with "*** ",
 * and to the error stream of the console.
 */
public final class Errors
{
	private static final String ERROR_MARK = "*** ";

	private Errors()
	{
	}

	/**
	 * Installs the logger that writes the log files.
	 */
	public static void setLogger(FileLogger logger)
	{
		Log.setLogger(logger);
	}

	public static void println(String message)
	{
		// The mark sets error lines apart in the log file they share with Log's lines; they go to
		// the error stream with the time and thread trace.
		Log.write(ERROR_MARK + message, true, true);
	}

	/**
	 * Prints the error message of a component, e.g. "JMS: connection lost".
	 */
	public static void println(String component, String message)
	{
		println(component + ": " + message);
	}

	/**
	 * Prints the exception with its stack trace.
	 */
	public static void println(Throwable t)
	{
		println(Util.getStackTrace(t));
	}

	/**
	 * Prints the message, then the exception with its stack trace.
	 */
	public static void println(Throwable t, String message)
	{
		println(message + Util.newLine + Util.getStackTrace(t));
	}

	/**
	 * Prints just the message, as a plain log line.
	 */
	public static void justPrintln(String message)
	{
		// This line goes to the error stream like the others, but without the mark and without the
		// time and thread trace.
		Log.write(message, false, true);
	}

	/**
	 * Prints the description with the stack trace of the caller.
	 */
	public static void printStackTrace(String description)
	{
		println(description + Util.newLine + Util.getStackTrace(new Throwable()));
	}

	/**
	 * Escalates a critical failure for which there is no error type of its own.
	 */
	public static void escalateCritical(String message)
	{
		// The type alone would already make the error critical; escalateCritical sets the level
		// whatever the type.
		new CRMError(ErrorTypes.UNEXPECTED_EXCEPTION, message).escalateCritical();
	}

	public static void escalateCritical(Throwable t)
	{
		// Without a message, the error's text is the exception's description.
		new CRMError(ErrorTypes.UNEXPECTED_EXCEPTION, t).escalateCritical();
	}

	public static void escalateCritical(Throwable t, String message)
	{
		new CRMError(ErrorTypes.UNEXPECTED_EXCEPTION, message, t).escalateCritical();
	}
}
