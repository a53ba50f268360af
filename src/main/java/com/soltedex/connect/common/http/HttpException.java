package com.soltedex.connect.common.http;

/**
 * An HTTP exchange failed for good, e.g. after too many I/O errors.
 */
public class HttpException extends Exception
{
	public HttpException(String message, Throwable cause)
	{
		// Keeps the cause, so the I/O error that ended the exchange stays visible.
		super(message, cause);
	}
}
