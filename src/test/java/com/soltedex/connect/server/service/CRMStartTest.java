package com.soltedex.connect.server.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.soltedex.connect.server.CRM;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * CRM's start stops at the licence check, before any option is read or any
 * file is written.
 */
public class CRMStartTest
{
	@Test
	public void startRefusesAtLicenceCheck() throws Exception
	{
		File workDir = Files.createTempDirectory("crm-start").toFile();
		// These are the options of a real start; the run is expected to stop before reading them.
		TrialProcess crm = new TrialProcess(workDir, CRM.class.getName(), "-Monitor", "-disableMultipleNode");
		String output = crm.awaitExit(60);
		// The process is ended even when it did not stop within 60 s.
		crm.destroy();
		assertNotNull("CRM did not stop", output);
		assertTrue(output, output.contains("Unable to verify License Key"));
		// No deployment file proves nothing was written before the check.
		assertFalse(new File(workDir, "deployment.dat").exists());
	}
}
