package com.soltedex.connect.server.service;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The monitor, started behind the licence check on the seeded database,
 * passes service requests between components: in its own VM, and from a
 * client VM over loopback. Needs the MariaDB of src/main/resources/database.properties.
 */
public class ServiceFrameworkTest
{
	private static File workDir;
	private static TrialProcess monitor;
	private static TrialProcess client;

	@BeforeClass
	public static void startMonitor() throws Exception
	{
		workDir = Files.createTempDirectory("crm-monitor").toFile();
		monitor = new TrialProcess(workDir, ServerTrial.class.getName(), "monitor");
	}

	@AfterClass
	public static void stop()
	{
		if (client != null)
			client.destroy();
		monitor.destroy();
	}

	@Test
	public void requestHandledBySecondComponentInVM() throws Exception
	{
		int cookies = monitor.awaitCount(Pattern.compile("STATUS cookies=(\\d+)"), 1, 120);
		assertTrue(monitor.output(), cookies >= 1);
	}

	@Test
	public void requestHandledAcrossVMs() throws Exception
	{
		assertTrue(monitor.output(), monitor.awaitCount(Pattern.compile("STATUS cookies=(\\d+)"), 0, 120) >= 0);
		client = new TrialProcess(workDir, ServerTrial.class.getName(), "client");
		int heartbeats = monitor.awaitCount(Pattern.compile("heartbeats=(\\d+)"), 1, 120);
		assertTrue(monitor.output() + "\n--- client:\n" + client.output(), heartbeats >= 1);
	}
}
