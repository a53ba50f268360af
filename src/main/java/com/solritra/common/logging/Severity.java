package com.solritra.common.logging;

/**
 * Severity levels of errors, from the most to the least serious. The error seed data names these
 * constants, and the purge of the error history keeps each level for its own period.
 */
public final class Severity
{
	/**
	 * The process cannot go on safely: the runtime stops on it.
	 */
	public static final int CRITICAL = 10;

	/**
	 * An operation failed; the administrators are notified.
	 */
	public static final int ERROR = 20;

	/**
	 * A failure that the engine works around.
	 */
	public static final int WARNING = 30;

	/**
	 * Recorded for analysis only.
	 */
	public static final int DIAGNOSTIC = 40;

	private Severity()
	{
	}

	/**
	 * Tells whether an error of the given severity belongs in the error log: every level but
	 * diagnostic does.
	 * @param severity one of the severity constants
	 * @return true if the error must be reported
	 */
	public static boolean isReportingRequired(int severity)
	{
		// A lower number is more serious, so this holds for critical, error and warning; a new
		// level must keep that order.
		return severity < DIAGNOSTIC;
	}
}
