package com.solritra.persistence;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Checked exception of the persistence library. It keeps a resource code and one argument; the
 * message is read from the library's string resources when it is asked for, so it comes in the
 * language of the reader's default locale.
 */
public class LocalizedException extends Exception
{
	/**
	 * The string resources (com/solritra/persistence/i18n/MiscStringResources.properties).
	 */
	private static final String RESOURCES = "com.solritra.persistence.i18n.MiscStringResources";

	private final String resourceCode;
	private final Object argument;

	/**
	 * @param resourceCode a code of {@link com.solritra.persistence.i18n.IMiscStringResourceCodes}
	 * @param argument the value put in place of {0} in the message, or null
	 */
	public LocalizedException(String resourceCode, Object argument)
	{
		this(resourceCode, argument, null);
	}

	/**
	 * @param resourceCode a code of {@link com.solritra.persistence.i18n.IMiscStringResourceCodes}
	 * @param argument the value put in place of {0} in the message, or null
	 * @param cause the failure that led to this one, or null
	 */
	public LocalizedException(String resourceCode, Object argument, Throwable cause)
	{
		// The superclass gets only the code. getMessage below replaces it with the localized text.
		super(resourceCode, cause);
		this.resourceCode = resourceCode;
		this.argument = argument;
	}

	public String getMessage()
	{
		// The text is formatted on each call, so the locale when it is read decides the language,
		// not the locale when it was thrown.
		return getString(resourceCode, argument);
	}

	/**
	 * Formats the message of a resource code. A code with no text in the resources gives the code
	 * itself followed by the argument.
	 *
	 * @param resourceCode the resource code
	 * @param argument the value put in place of {0}, or null
	 * @return the message
	 */
	public static String getString(String resourceCode, Object argument)
	{
		try
		{
			String pattern = ResourceBundle.getBundle(RESOURCES).getString(resourceCode);
			// A pattern "Cannot read {0}" with the argument "x" gives "Cannot read x". A null
			// argument is written as "null".
			return MessageFormat.format(pattern, new Object[] { argument });
		}
		catch (MissingResourceException e)
		{
			// A missing bundle and a missing key both end here, e.g. "PER_NoConnectionProvider:
			// null".
			return resourceCode + ": " + argument;
		}
	}
}
