package com.solritra.common.logging;

import com.solritra.common.lib.Version;

import java.io.File;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The log of the process. Lines go to the console, unless console output is disabled, and, once
 * init has named the component, to the component's log file (see FileLogger). Each line starts
 * with a trace of its time and thread, unless trace output is disabled.
 */
public final class Log
{
	/**
	 * Folder of the log files, under the working folder.
	 */
	static File logDirectory = new File("logs");

	private static boolean consoleOutput = true;
	private static boolean traceOutput = true;
	private static Version version = null;
	private static FileLogger logger = null;
	/**
	 * SimpleDateFormat keeps state while it formats; here it is used only inside write, under the
	 * class lock.
	 */
	private static final SimpleDateFormat traceFormat = new SimpleDateFormat("MM/dd/yy HH:mm:ss.SSS");

	private Log()
	{
	}

	/**
	 * Starts logging to the file of the given component. Installs a FileLogger if none is
	 * installed yet.
	 * @param component the component name, which names the log file
	 */
	public static synchronized void init(String component)
	{
		// A logger installed by setLogger is kept; init only names its component.
		if (logger == null)
		{
			logger = new FileLogger();
		}
		// The current file is closed here; the component's file is opened by the next line
		// written.
		logger.setComponent(component);
	}

	/**
	 * @return the current log file, or null before init
	 */
	public static synchronized File getFile()
	{
		// Asking for the file opens today's file, with its header, if it is not open yet.
		return (logger != null) ? logger.getFile() : null;
	}

	public static void println(String message)
	{
		write(message, false, true);
	}

	/**
	 * Prints the message of a component, e.g. "JMS: connection started".
	 */
	public static void println(String component, String message)
	{
		println(component + ": " + message);
	}

	/**
	 * Prints the message of a component, formatted from the pattern and the arguments.
	 * @see java.text.MessageFormat
	 */
	public static void println(String component, String pattern, Object[] args)
	{
		// MessageFormat treats braces as placeholders and single quotes as escapes, so an
		// apostrophe in the pattern is lost unless it is doubled.
		println(component, MessageFormat.format(pattern, args));
	}

	/**
	 * Prints the message formatted from the pattern and the arguments.
	 * @see java.text.MessageFormat
	 */
	public static void println(String pattern, Object[] args)
	{
		println(MessageFormat.format(pattern, args));
	}

	/**
	 * Prints the message without the time and thread trace.
	 */
	public static void printNoTrace(String message)
	{
		write(message, false, false);
	}

	public static synchronized void enableConsoleOutput()
	{
		consoleOutput = true;
	}

	public static synchronized void disableConsoleOutput()
	{
		consoleOutput = false;
	}

	/**
	 * @param enable false to print the following lines without their time and thread trace
	 */
	public static synchronized void enableTraceOutput(boolean enable)
	{
		traceOutput = enable;
	}

	/**
	 * Sets the version that the headers of the log files carry; it must be set before the
	 * FileLogger is created.
	 */
	public static synchronized void setVersion(Version v)
	{
		// FileLogger reads the version once, when it is created; a version set afterwards does not
		// reach its headers.
		version = v;
	}

	static synchronized Version getVersion()
	{
		return version;
	}

	static synchronized void setLogger(FileLogger fileLogger)
	{
		logger = fileLogger;
	}

	/**
	 * Writes one line to the log file and the console.
	 * @param message the text
	 * @param error true to print to the error stream of the console
	 * @param trace false to leave out the time and thread trace
	 */
	static synchronized void write(String message, boolean error, boolean trace)
	{
		String line = message;
		if (trace && traceOutput)
		{
			line = traceFormat.format(new Date()) + " [" + Thread.currentThread().getName() + "] " + message;
		}
		// Before init, lines go to the console only; with console output disabled they are
		// dropped.
		if (logger != null)
		{
			logger.println(line);
		}
		if (consoleOutput)
		{
			PrintStream console = error ? System.err : System.out;
			console.println(line);
		}
	}
}
