/*
 * Points the static Log.logDirectory at a temporary folder and captures System.out. Log and Errors
 * lines must reach both the console and a file named after the component and the day. With console
 * output switched off, the file must still get lines. Trace output must prefix lines with time and
 * thread. An escalated CRMError must be written only when its severity calls for reporting.
 * tearDown restores every static Log setting changed here, because that state is shared across
 * tests.
 */
package com.solritra.common.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Log and Errors write to the console and to the log file of the component.
 */
public class LogTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File savedDirectory;
	private PrintStream savedOut;
	private ByteArrayOutputStream console = new ByteArrayOutputStream();

	@Before
	public void setUp()
	{
		savedDirectory = Log.logDirectory;
		// This is set before any Log.init, so files are created under the temporary folder.
		Log.logDirectory = new File(folder.getRoot(), "logs");
		savedOut = System.out;
		System.setOut(new PrintStream(console, true));
	}

	@After
	public void tearDown()
	{
		System.setOut(savedOut);
		Log.setLogger(null);
		Log.enableConsoleOutput();
		Log.enableTraceOutput(true);
		Log.logDirectory = savedDirectory;
	}

	private static String read(File file) throws IOException
	{
		return new String(Files.readAllBytes(file.toPath()));
	}

	@Test
	public void logAndErrorsWriteToTheFileNamedByComponentAndDay() throws IOException
	{
		Log.init("SMTP Sender");
		Log.println("started");
		Errors.println("cannot connect");

		// The expected name is the component, an underscore, today as MMddyy, and .txt.
		File expected = new File(Log.logDirectory,
			"SMTP Sender_" + new SimpleDateFormat("MMddyy").format(new Date()) + ".txt");
		assertEquals(expected, Log.getFile());
		String text = read(expected);
		assertTrue(text.contains("started"));
		// Errors writes its line prefixed with three asterisks.
		assertTrue(text.contains("*** cannot connect"));
	}

	@Test
	public void disabledConsoleOutputGoesToTheFileOnly() throws IOException
	{
		Log.init("Monitor");
		Log.disableConsoleOutput();
		Log.println("quiet line");
		Log.enableConsoleOutput();
		Log.println("loud line");

		assertFalse(console.toString().contains("quiet line"));
		assertTrue(console.toString().contains("loud line"));
		assertTrue(read(Log.getFile()).contains("quiet line"));
	}

	@Test
	public void traceOutputPrefixesLinesWithTimeAndThread()
	{
		// No Log.init here, so only the console is checked.
		Log.println("traced");
		Log.printNoTrace("bare");
		Log.enableTraceOutput(false);
		Log.println("untraced");

		// \R matches any line break, so the split works with either line separator.
		String[] lines = console.toString().split("\\R");
		assertTrue(lines[0].endsWith("[" + Thread.currentThread().getName() + "] traced"));
		assertEquals("bare", lines[1]);
		assertEquals("untraced", lines[2]);
	}

	@Test
	public void escalatedErrorIsLoggedOnlyIfItsSeverityRequiresReporting() throws IOException
	{
		Log.init("Tracker");
		// The diagnostic error stays out of the file, while the warning is written with its type
		// name and number.
		new CRMError(ErrorTypes.INVALID_ALIASED_URL, "diagnostic only").escalate();
		new CRMError(ErrorTypes.CONTENT_FAILURE, "warned").escalate();

		String text = read(Log.getFile());
		assertFalse(text.contains("diagnostic only"));
		assertTrue(text.contains("*** Error #1017 (1017): warned"));
	}
}
