package com.soltedex.connect.server.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.soltedex.connect.server.KCTest;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The node check (KCTest), run in a folder with the deployment and configuration files of the
 * installation folder target/kchome, writes its success to TestResult, and no failure.
 */
public class NodeCheckTest
{
	@Test
	public void successWrittenToTestResult() throws Exception
	{
		// This is set before the process is built, since TrialProcess.command passes
		// connect.standalone on to it.
		System.setProperty("connect.standalone", "true");
		File workDir = Files.createTempDirectory("kc-test").toFile();
		for (String name : new String[] { "deployment.dat", "config0.dat" })
			Files.copy(new File("target/kchome", name).toPath(), new File(workDir, name).toPath());
		TrialProcess check = new TrialProcess(workDir, KCTest.class.getName());
		assertNotNull("KCTest did not end", check.awaitExit(60));
		String result = new String(Files.readAllBytes(new File(workDir, KCTest.TEST_RESULT).toPath()));
		assertTrue(result, result.contains(KCTest.TEST_SUCCESS));
		// no stack trace
		assertTrue(result, !result.contains("\tat "));
	}
}
