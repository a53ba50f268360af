package com.solritra.common.lib;

/**
 * Thrown when an argument given by a user (for example on a command line) is not valid.
 */
public class InvalidArgumentException extends IllegalArgumentException
{
	/**
	 * Being an IllegalArgumentException it is unchecked, and catch blocks for that type catch it
	 * too.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * @param message what is wrong with the argument
	 */
	public InvalidArgumentException(String message)
	{
		super(message);
	}
}
