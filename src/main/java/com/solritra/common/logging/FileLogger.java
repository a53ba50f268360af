package com.solritra.common.logging;

import com.solritra.common.lib.Version;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes the log of a component to its daily file in the logs folder, named after the component
 * and the day, e.g. "SMTP Sender_112502.txt" (MMddyy). A new file starts each day, with a header
 * that carries the version set on Log when the FileLogger was created.
 */
public class FileLogger
{
	/**
	 * The day, e.g. 25 November 2002 as "112502", names the file and tells when a new file starts.
	 */
	private static final SimpleDateFormat dayFormat = new SimpleDateFormat("MMddyy");

	private final Version version;
	private String component = null;
	private String day = null;
	private File file = null;
	private PrintWriter out = null;

	public FileLogger()
	{
		version = Log.getVersion();
	}

	/**
	 * Names the component; the following lines go to its file.
	 */
	synchronized void setComponent(String component)
	{
		close();
		this.component = component;
		// Clearing the day makes the next line open the new component's file even on the same day.
		day = null;
	}

	/**
	 * @return the file of the current day, or null while no component is named
	 */
	synchronized File getFile()
	{
		open();
		return file;
	}

	synchronized void println(String line)
	{
		if (open())
		{
			out.println(line);
			out.flush();
		}
	}

	/**
	 * Opens the file of the current day, once a day: a file that cannot be opened is tried again
	 * the next day.
	 * @return true if the file is open
	 */
	private boolean open()
	{
		if (component == null)
		{
			return false;
		}
		String today = dayFormat.format(new Date());
		if (today.equals(day))
		{
			// On the same day a failed open is not tried again: out stays null and lines go to the
			// console only.
			return out != null;
		}
		close();
		day = today;
		// The folder is created again on each new day, so a removed folder comes back; if that
		// fails the open below fails.
		Log.logDirectory.mkdirs();
		file = new File(Log.logDirectory, component + "_" + day + ".txt");
		try
		{
			// Appending lets a restart on the same day continue the file, below a new header.
			out = new PrintWriter(new FileWriter(file, true));
		}
		catch (IOException ex)
		{
			System.err.println("Cannot open log file " + file + ": " + ex);
			return false;
		}
		out.println("--- " + component + " log" + ((version != null) ? ", " + version : "")
			+ ", started " + new Date());
		return true;
	}

	private void close()
	{
		if (out != null)
		{
			out.close();
			out = null;
		}
	}
}
