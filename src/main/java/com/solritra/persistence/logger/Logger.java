package com.solritra.persistence.logger;

/**
 * The persistence library's log. Lines go to the writer set with {@link #setWriter}; until one is
 * set, to the library's own (dedicated) writer on the standard error stream.
 */
public final class Logger
{
	/**
	 * Lines and stack traces both go to the standard error stream until a writer is set.
	 */
	private static LoggerWriter writer = new LoggerWriter()
	{
		public void println(String s)
		{
			System.err.println(s);
		}

		public void println(Throwable t)
		{
			t.printStackTrace();
		}
	};

	private Logger()
	{
	}

	/**
	 * @param loggerWriter the writer that takes the lines from now on
	 */
	public static void setWriter(LoggerWriter loggerWriter)
	{
		// A null writer makes every later log call throw NullPointerException.
		writer = loggerWriter;
	}

	/**
	 * Writes a debug line, e.g. "Bootstrap: Connect started".
	 *
	 * @param source the object (or class) that writes it
	 * @param message the text
	 */
	public static void debug(Object source, String message)
	{
		writer.println(name(source) + ": " + message);
	}

	/**
	 * Writes an error line followed by the error.
	 *
	 * @param source the object (or class) that writes it
	 * @param message the text
	 * @param t the error
	 */
	public static void error(Object source, String message, Throwable t)
	{
		writer.println(name(source) + ": " + message);
		writer.println(t);
	}

	private static String name(Object source)
	{
		// A Class names itself, e.g. Bootstrap.class gives "Bootstrap". An anonymous class has an
		// empty simple name.
		Class sourceClass = (source instanceof Class) ? (Class) source : source.getClass();
		return sourceClass.getSimpleName();
	}
}
