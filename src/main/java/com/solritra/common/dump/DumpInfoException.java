package com.solritra.common.dump;

/**
 * Unchecked failure of a DumpInfoProvider look-up; it carries the application's own exception as
 * its cause.
 */
public class DumpInfoException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public DumpInfoException(Throwable cause)
	{
		// Unchecked, so the provider's methods need no throws clause.
		super(cause);
	}
}
