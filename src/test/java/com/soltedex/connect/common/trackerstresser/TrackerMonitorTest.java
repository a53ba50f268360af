package com.soltedex.connect.common.trackerstresser;

import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The tracker stresser's monitor mode (monitor_tracker=1, monitor_only=1 start this monitor):
 * against a tracker on loopback it logs RUNNING while the tracker answers with its redirect
 * (301), and DEAD once it answers otherwise.
 */
public class TrackerMonitorTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private volatile int status = 301;

	@Test
	public void logsTrackerRunningThenDead() throws Exception
	{
		HttpServer tracker = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		tracker.createContext("/", exchange -> {
			exchange.getResponseHeaders().add("Location", "http://127.0.0.1/landing");
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		tracker.start();
		File log = new File(tmp.getRoot(), "tracker_monitor.log");
		try
		{
			TrackerMonitor monitor = new TrackerMonitor("http://127.0.0.1:" + tracker.getAddress().getPort() + "/r?id=1", log.getPath(), 100);
			monitor.setDaemon(true);
			monitor.start();
			assertTrue(awaitLog(log, "Tracker is RUNNING.", 0));
			status = 200;
			assertTrue(awaitLog(log, "Tracker is DEAD.", log.length()));
		}
		finally
		{
			tracker.stop(0);
		}
	}

	/**
	 * Waits up to ten seconds for the text in the log, after its first bytes.
	 */
	private static boolean awaitLog(File log, String text, long from) throws Exception
	{
		for (int i = 0; i < 100; i++)
		{
			if (log.exists() && new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).indexOf(text, (int) from) >= 0)
				return true;
			Thread.sleep(100);
		}
		return false;
	}
}
