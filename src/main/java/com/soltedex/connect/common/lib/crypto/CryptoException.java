package com.soltedex.connect.common.lib.crypto;

/**
 * An encryption, decryption or key handling operation failed.
 */
public class CryptoException extends Exception
{
	public CryptoException(String message)
	{
		super(message);
	}

	/**
	 * Wraps the failure of the underlying crypto or I/O call.
	 */
	public CryptoException(Exception cause)
	{
		super(cause);
	}

	/**
	 * Keeps the message and the original failure as its cause.
	 */
	public CryptoException(String message, Exception cause)
	{
		super(message, cause);
	}
}
