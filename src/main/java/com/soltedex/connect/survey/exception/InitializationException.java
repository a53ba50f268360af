package com.soltedex.connect.survey.exception;

/**
 * The survey GUI cannot start: its settings cannot be read or the survey engine does not start.
 */
public class InitializationException extends RuntimeException
{
	public InitializationException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public InitializationException(Throwable cause)
	{
		// The message becomes the cause's toString, or null without a cause.
		super(cause);
	}
}
