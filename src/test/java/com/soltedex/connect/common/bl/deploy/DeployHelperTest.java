package com.soltedex.connect.common.bl.deploy;

import static org.junit.Assert.assertTrue;

import com.soltedex.connect.server.service.TrialProcess;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * DeployHelper, run in a folder of its own on the seeded database, refuses a deployment that the
 * database does not hold.
 */
public class DeployHelperTest
{
	@Test
	public void unknownDeploymentRefused() throws Exception
	{
		System.setProperty("connect.standalone", "true");
		// A fresh working directory, so a deployment.dat from another run cannot pass or fail the
		// last check.
		File workDir = Files.createTempDirectory("deploy-helper").toFile();
		Process helper = new ProcessBuilder(TrialProcess.command(DeployHelper.class.getName(), "999"))
			.directory(workDir).redirectErrorStream(true).start();
		// Reads until the helper closes its output. Stderr is merged in so the refusal message is
		// found.
		String output = new String(helper.getInputStream().readAllBytes());
		assertTrue(output, output.contains("Can't create deployment configuration for deployment ID=999"));
		// A refused deployment must leave no deployment.dat behind.
		assertTrue(output, !new File(workDir, "deployment.dat").exists());
	}
}
