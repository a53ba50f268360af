package com.soltedex.connect.common.trackerstresser;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soltedex.connect.server.tracker.TrackerTrial;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The tracker stresser's monitor mode (monitor_tracker=1, monitor_only=1 start this monitor):
 * watching a click link of the engine's tracker (see TrackerTrial) it logs RUNNING from its first
 * check, as the tracker redirects the click, and DEAD once it watches a closed port. Needs what
 * TrackerTrial needs.
 */
public class TrackerMonitorTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void logsTrackerRunningThenDead() throws Exception
	{
		TrackerTrial.start();
		File log = new File(tmp.getRoot(), "tracker_monitor.log");
		TrackerMonitor monitor = new TrackerMonitor(TrackerTrial.url(TrackerTrial.link(TrackerTrial.INSTANCE_TRACKER, TrackerTrial.LINK)), log.getPath(), 100);
		monitor.setDaemon(true);
		monitor.start();
		// Offset 0 searches the whole log.
		assertTrue(awaitLog(log, "Tracker is RUNNING.", 0));
		assertFalse(readLog(log), readLog(log).contains("Tracker is DEAD."));

		// Opening and closing port 0 gives a port that nothing listens on afterwards.
		ServerSocket free = new ServerSocket(0);
		free.close();
		// Only text written after this point counts, so no earlier line can pass the check for
		// DEAD.
		long from = log.length();
		// the monitor's settings are static: this monitor takes the first one's place
		TrackerMonitor closed = new TrackerMonitor("http://127.0.0.1:" + free.getLocalPort() + "/", log.getPath(), 100);
		closed.setDaemon(true);
		closed.start();
		assertTrue(awaitLog(log, "Tracker is DEAD.", from));
	}

	@Test
	public void logsTrackerDeadWhenItAcceptsButNeverAnswers() throws Exception
	{
		// accept is never called on this socket, so a connection reaches it but never gets an
		// answer.
		try (ServerSocket silent = new ServerSocket(0))
		{
			File log = new File(tmp.getRoot(), "silent_monitor.log");
			TrackerMonitor monitor = new TrackerMonitor("http://127.0.0.1:" + silent.getLocalPort() + "/", log.getPath(), 100);
			monitor.setDaemon(true);
			monitor.start();
			// the monitors of other cases take this one's settings within a check
			Thread.sleep(1000);
			// The search starts at the log's length after the wait, so only checks made since then
			// count.
			assertTrue(awaitLog(log, "Tracker is DEAD.", log.length()));
		}
	}

	private static String readLog(File log) throws Exception
	{
		return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
	}

	/**
	 * Waits up to ten seconds for the text in the log, after its first bytes.
	 */
	private static boolean awaitLog(File log, String text, long from) throws Exception
	{
		// 100 tries 100 ms apart make the ten seconds.
		for (int i = 0; i < 100; i++)
		{
			// The byte length is used as a character index; the two agree while the log is ASCII.
			if (readLog(log).indexOf(text, (int) from) >= 0)
				return true;
			Thread.sleep(100);
		}
		return false;
	}
}
