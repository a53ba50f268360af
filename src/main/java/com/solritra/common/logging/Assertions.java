package com.solritra.common.logging;

/**
 * Assertions of the engine, switched on and off at run time. A failed assertion is logged with
 * its stack trace; kcassert then stops the caller with an exception, assertSkip lets it go on.
 */
public final class Assertions
{
	/**
	 * Plain static fields, not volatile, so a change made on one thread may not be seen at once by
	 * others.
	 */
	private static boolean assertActive = true;
	private static boolean assertValidActive = false;

	private Assertions()
	{
	}

	public static void setAssertActive(boolean active)
	{
		assertActive = active;
	}

	/**
	 * Turns the costly validity checks of data structures on or off.
	 */
	public static void setAssertValidActive(boolean active)
	{
		assertValidActive = active;
	}

	/**
	 * @return true if the costly validity checks of data structures are to run
	 */
	public static boolean isAssertValidActive()
	{
		return assertValidActive;
	}

	/**
	 * Checks an assertion that must hold: if assertions are active and it fails, the failure is
	 * logged and a RuntimeException is thrown.
	 * @param f the asserted condition
	 * @param mesg what failed
	 */
	public static void kcassert(boolean f, String mesg)
	{
		// When assertions are off the caller still evaluates the condition and builds the message;
		// only the check is skipped.
		if (assertActive && !f)
		{
			// Logged before throwing, so the failure is recorded even when the caller catches the
			// exception.
			Errors.printStackTrace("Assertion failed: " + mesg);
			throw new RuntimeException("Assertion failed: " + mesg);
		}
	}

	/**
	 * Checks an assertion whose failure is only reported: if assertions are active and it fails,
	 * the failure is logged and the caller goes on.
	 * @param f the asserted condition
	 * @param mesg what failed
	 */
	public static void assertSkip(boolean f, String mesg)
	{
		if (assertActive && !f)
		{
			Errors.printStackTrace("Assertion failed (skipped): " + mesg);
		}
	}
}
