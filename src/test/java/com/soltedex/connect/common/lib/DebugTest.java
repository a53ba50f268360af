package com.soltedex.connect.common.lib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The names that QA logging shows with their id, " (id)", taken back to the plain names that
 * the JMS lookups and pages use.
 */
public class DebugTest
{
	@Test
	public void stripDebugWithQaOnKeepsNamesWithoutTheIdSuffix()
	{
		boolean verbose = Debug.QA.verbose;
		Debug.QA.verbose = true;
		try
		{
			assertEquals("ConnectionFactory", Debug.stripDebug("ConnectionFactory (7)", 7));
			assertEquals("ConnectionFactory", Debug.stripDebug("ConnectionFactory", 7));
			assertEquals("Queue (8)", Debug.stripDebug("Queue (8)", 7));
		}
		finally
		{
			Debug.QA.verbose = verbose;
		}
	}
}
