package com.soltedex.connect.common.bl;

/**
 * Thrown when a business object cannot be bound to a data row, for example when a row ID is not
 * found.
 */
public class BusinessObjectNotCreatedException extends BusinessObjectException
{
	/**
	 * @param message
	 *            The Message
	 */	

	public BusinessObjectNotCreatedException(
		String message)
	{
		super(message);
	}

	/**
	 * @param message
	 *            The Message
	 * @param reason
	 *            The Reason
	 */	

	public BusinessObjectNotCreatedException(
		String message,
		int reason)
	{
		super(message, reason);
	}
}
