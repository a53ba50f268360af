package com.soltedex.connect.server.service;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A Java process of the tests, run on this VM's class path in a working
 * directory of its own (see command); its output lines are kept as they come.
 */
public class TrialProcess
{
	private final Process process;
	private final List<String> lines = new ArrayList<String>();
	private boolean ended;

	TrialProcess(File workDir, String mainClass, String... args) throws IOException
	{
		// Errors are merged into the output, so the one reader sees both and the child never
		// blocks on a full error pipe.
		process = new ProcessBuilder(command(mainClass, args)).directory(workDir).redirectErrorStream(true).start();
		Thread reader = new Thread()
		{
			public void run()
			{
				try
				{
					BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
					for (String line = in.readLine(); line != null; line = in.readLine())
					{
						synchronized (lines)
						{
							lines.add(line);
							lines.notifyAll();
						}
					}
				}
				catch (IOException ex)
				{
				}
				// This is also reached when reading fails, so waiters return at once instead of at
				// their timeout.
				synchronized (lines)
				{
					ended = true;
					lines.notifyAll();
				}
			}
		};
		// As a daemon, the reader never keeps the test VM alive.
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * The command that runs the main class on this VM's class path, with this VM's database, JDBC,
	 * crypto and standalone settings: a file of this working folder by its full path, else as it is
	 * (a resource of the class path).
	 */
	public static List<String> command(String mainClass, String... args)
	{
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.add("-cp");
		StringBuilder cp = new StringBuilder();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
			cp.append(cp.length() > 0 ? File.pathSeparator : "").append(new File(entry).getAbsolutePath());
		cmd.add(cp.toString());
		for (String name : new String[] { "database.properties", "jdbc.properties", "connect.crypto.config", "connect.standalone" })
		{
			String value = System.getProperty(name);
			if (value != null)
				cmd.add("-D" + name + "=" + (new File(value).exists() ? new File(value).getAbsolutePath() : value));
		}
		cmd.add(mainClass);
		for (String arg : args)
			cmd.add(arg);
		return cmd;
	}

	/**
	 * Waits up to the given seconds for a line that the pattern finds a number
	 * of at least min in (group 1); returns that number, or -1 (also once the
	 * process has ended without such a line).
	 */
	int awaitCount(Pattern pattern, int min, int seconds) throws InterruptedException
	{
		// The long multiplication keeps large second counts from overflowing an int.
		long end = System.currentTimeMillis() + seconds * 1000L;
		synchronized (lines)
		{
			// Each call scans from the first line kept, so lines printed before the call also
			// count.
			for (int i = 0; ; i++)
			{
				while (i >= lines.size())
				{
					long left = end - System.currentTimeMillis();
					// The end of the process is checked only once all lines are scanned, so its
					// last lines still count.
					if (left <= 0 || ended)
						return -1;
					// The wait can wake early; the loop rechecks the time left.
					lines.wait(left);
				}
				Matcher m = pattern.matcher(lines.get(i));
				// Group 1 must be digits, else this throws NumberFormatException.
				if (m.find() && Integer.parseInt(m.group(1)) >= min)
					return Integer.parseInt(m.group(1));
			}
		}
	}

	/**
	 * Waits for the process to end; returns its output, or null if it is still running.
	 */
	String awaitExit(int seconds) throws InterruptedException
	{
		if (!process.waitFor(seconds, TimeUnit.SECONDS))
			return null;
		// This gives the reader a moment to take the last lines after the process has ended.
		Thread.sleep(200);
		return output();
	}

	String output()
	{
		synchronized (lines)
		{
			return String.join("\n", lines);
		}
	}

	/**
	 * Ends the process and waits until it has ended.
	 */
	void destroy() throws InterruptedException
	{
		process.destroyForcibly().waitFor();
	}
}
