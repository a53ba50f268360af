package com.solritra.common.regexp;

/**
 * Thrown when a regular expression given to a Matcher cannot be compiled.
 */
public class MatcherException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param message the description of the syntax error
	 * @param cause the parser's own exception
	 */
	public MatcherException(String message, Throwable cause)
	{
		// The cause keeps the parser's position and description of the error.
		super(message, cause);
	}
}
