package com.soltedex.connect.server.composer;

/**
 * Thrown by a ContentHandler when an operation on remote content (FTP, SFTP, WebDAV) cannot be
 * completed: a refused connection, a failed transfer or an unknown protocol.
 */
public class ContentHandlerException extends Exception
{
	public ContentHandlerException(String message)
	{
		super(message);
	}

	/**
	 * Keeps the failure that stopped the operation as the cause.
	 */
	public ContentHandlerException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
