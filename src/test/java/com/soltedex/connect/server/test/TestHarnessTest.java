package com.soltedex.connect.server.test;

import static org.junit.Assert.assertTrue;

import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.cm.MailPathTrial;
import com.soltedex.connect.server.service.CRMServices;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The Test Harness component, started behind the licence check as the monitor starts it, with the
 * settings of the testharness.properties that the engine ships.
 */
public class TestHarnessTest
{
	/**
	 * The control file that the settings name, in the working folder, names a script, which the
	 * harness runs.
	 */
	@Test
	public void controlFileScriptRuns() throws Exception
	{
		String out = MailPathTrial.run(TestHarnessTest.class, "harness ran", 120);
		// The harness's print output is expected framed by nine asterisks on each side.
		assertTrue(out, out.contains("*********harness ran*********"));
	}

	/**
	 * A comment that opens and closes on one line, atop the control file and the script, ends at
	 * that line: the lines after it run.
	 */
	@Test
	public void oneLineCommentEndsAtItsLine() throws Exception
	{
		String out = MailPathTrial.run(TestHarnessTest.class, "harness ran", 120, "/* a note */");
		assertTrue(out, out.contains("*********harness ran*********"));
	}

	/**
	 * The VM of controlFileScriptRuns: writes testscripts/control.txt, naming a script beside it
	 * that prints a line, turns the harness's debug output on (as DebugManager does) and starts
	 * the Test Harness. A line given as argument goes atop both files.
	 */
	public static void main(String[] args) throws Exception
	{
		// The optional argument becomes a line of its own atop both files. Without it, the files
		// hold only their own lines.
		String top = args.length > 0 ? args[0] + "\n" : "";
		// The result is ignored, so a testscripts folder left by an earlier run is reused.
		new File("testscripts").mkdir();
		Files.write(new File("testscripts/control.txt").toPath(), (top + "script.txt\n").getBytes());
		Files.write(new File("testscripts/script.txt").toPath(), (top + "print harness ran\n").getBytes());
		ServerBehindLicence.start();
		// This is set after the start-up steps and before the harness starts, so its debug output
		// is on from its first line.
		Debug.TE.verbose = true;
		CRMServices.startLocalServices();
		CRMServices.startComponent(new TestHarness());
		// Nothing here ends the VM; the harness keeps running until the process is stopped.
		Thread.sleep(Long.MAX_VALUE);
	}
}
