/*
 * Sends System.err to a buffer before each test and restores it afterwards. A failed kcassert must
 * log a line and throw a RuntimeException carrying the text, while a failed assertSkip only logs.
 * After setAssertActive(false) neither writes anything. The switch is static, so tearDown turns
 * assertions back on for the tests that follow.
 */
package com.solritra.common.logging;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * kcassert stops the caller, assertSkip only reports, and neither acts while assertions are off.
 */
public class AssertionsTest
{
	private PrintStream savedErr;
	private ByteArrayOutputStream console = new ByteArrayOutputStream();

	@Before
	public void setUp()
	{
		savedErr = System.err;
		System.setErr(new PrintStream(console, true));
	}

	@After
	public void tearDown()
	{
		System.setErr(savedErr);
		Assertions.setAssertActive(true);
	}

	@Test
	public void failedKcassertIsLoggedAndThrows()
	{
		try
		{
			Assertions.kcassert(false, "vmid > 1");
			fail("no exception");
		}
		catch (RuntimeException ex)
		{
			assertTrue(ex.getMessage().contains("vmid > 1"));
		}
		assertTrue(console.toString().contains("*** Assertion failed: vmid > 1"));
	}

	@Test
	public void failedAssertSkipIsOnlyLogged()
	{
		Assertions.assertSkip(false, "Storage is processed!");
		assertTrue(console.toString().contains("Storage is processed!"));
	}

	@Test
	public void inactiveAssertionsDoNothing()
	{
		Assertions.setAssertActive(false);
		Assertions.kcassert(false, "ignored");
		Assertions.assertSkip(false, "ignored");
		assertTrue(console.toString().isEmpty());
	}
}
