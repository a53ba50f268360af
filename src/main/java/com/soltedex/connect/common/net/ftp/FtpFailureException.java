package com.soltedex.connect.common.net.ftp;

/**
 * A file transfer operation failed: the server refused it or the client is not connected.
 */
public class FtpFailureException extends Exception
{
	public FtpFailureException(String message)
	{
		super(message);
	}
}
