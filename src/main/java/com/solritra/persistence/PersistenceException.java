package com.solritra.persistence;

/**
 * Unchecked failure of the persistence library: a database error met while objects are read or
 * written inside a transaction, or a transaction used in the wrong state. Its message is
 * localized in the same way as that of {@link LocalizedException}.
 */
public class PersistenceException extends RuntimeException
{
	private final String resourceCode;
	private final Object argument;

	/**
	 * @param resourceCode a code of {@link com.solritra.persistence.i18n.IMiscStringResourceCodes}
	 * @param argument the value put in place of {0} in the message, or null
	 * @param cause the failure that led to this one, or null
	 */
	public PersistenceException(String resourceCode, Object argument, Throwable cause)
	{
		// The unchecked type lets this pass through transaction code without a throws clause. Only
		// the code goes to the superclass.
		super(resourceCode, cause);
		this.resourceCode = resourceCode;
		this.argument = argument;
	}

	public String getMessage()
	{
		// Uses the same formatting and code fallback as LocalizedException.
		return LocalizedException.getString(resourceCode, argument);
	}
}
