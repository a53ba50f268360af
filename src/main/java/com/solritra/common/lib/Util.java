package com.solritra.common.lib;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Small helpers used all over: stack traces as text, sleeping, quiet closing, files, host name.
 */
public class Util
{
	/** the line separator of this platform */
	public static final String newLine = System.getProperty("line.separator");

	/** the first wait of sleepExp, in milliseconds */
	private static final long MS_SLEEP_EXP_BASE = 1000L;
	/** the longest wait of sleepExp, in milliseconds */
	private static final long MS_SLEEP_EXP_MAX = 60000L;

	/**
	 * @return the stack trace of the throwable, as printStackTrace writes it
	 */
	public static String getStackTrace(Throwable t)
	{
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		// Flushed so the StringWriter holds all the text before it is read.
		pw.flush();
		return sw.toString();
	}

	/**
	 * @return the name of the object's class without its package
	 */
	public static String getShortName(Object obj)
	{
		String name = obj.getClass().getName();
		// lastIndexOf gives -1 for a class without a package, so the whole name is kept; a nested
		// class keeps its outer name, as in Outer$Inner.
		return name.substring(name.lastIndexOf('.') + 1);
	}

	/**
	 * Sleeps for the given time; an interrupt ends the sleep early.
	 */
	public static void sleepMs(long ms)
	{
		try
		{
			// An interrupt ends the sleep without being rethrown, and the thread's interrupted
			// status stays cleared.
			Thread.sleep(ms);
		}
		catch (InterruptedException e)
		{
		}
	}

	/**
	 * Sleeps for a time that doubles with each count: one second for 0, two for 1, four for 2,
	 * and so on up to a minute. Used to back off between retries of a failing operation.
	 *
	 * @param count the number of failures so far
	 */
	public static void sleepExp(int count)
	{
		// Capped at 6 doublings: 1000 << 6 is 64000, which the minute cap cuts to 60000; a
		// negative count acts as 0.
		int doublings = Math.min(Math.max(count, 0), 6);
		sleepMs(Math.min(MS_SLEEP_EXP_BASE << doublings, MS_SLEEP_EXP_MAX));
	}

	/**
	 * Closes a stream, reader, writer or socket, ignoring null and any error in closing.
	 */
	public static void close(Closeable closeable)
	{
		if (closeable == null)
		{
			return;
		}
		try
		{
			closeable.close();
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * Creates an empty file, or empties the file if it exists.
	 */
	public static void createFile(File file) throws IOException
	{
		createFile(file, new byte[0]);
	}

	/**
	 * Creates the file with the given content, replacing any file of that name.
	 */
	public static void createFile(File file, byte[] content) throws IOException
	{
		// FileOutputStream empties an existing file on opening, so its old content is gone before
		// the write.
		OutputStream out = new FileOutputStream(file);
		try
		{
			out.write(content);
		}
		finally
		{
			out.close();
		}
	}

	/**
	 * Copies the content of one file into another, replacing the other's content.
	 */
	public static void copyFileFromTo(File from, File to) throws IOException
	{
		InputStream in = new FileInputStream(from);
		try
		{
			OutputStream out = new FileOutputStream(to);
			try
			{
				byte[] buffer = new byte[8192];
				int n;
				// read gives -1 at the end of the file; up to 8192 bytes are copied at a time.
				while ((n = in.read(buffer)) > 0)
				{
					out.write(buffer, 0, n);
				}
			}
			finally
			{
				// The output is closed before the input, and each is closed even when the copy
				// fails.
				out.close();
			}
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * @return the name of this machine, or "localhost" when it cannot be found
	 */
	public static String getLocalHostName()
	{
		try
		{
			// Only UnknownHostException falls back to "localhost"; other errors, such as a
			// SecurityException, reach the caller.
			return InetAddress.getLocalHost().getHostName();
		}
		catch (UnknownHostException e)
		{
			return "localhost";
		}
	}
}
