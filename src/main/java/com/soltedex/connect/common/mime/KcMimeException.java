package com.soltedex.connect.common.mime;

/**
 * A MIME message could not be built or changed as asked.
 */
public class KcMimeException extends Exception
{
	public KcMimeException(String message)
	{
		super(message);
	}

	public KcMimeException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
