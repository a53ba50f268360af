package com.soltedex.connect.survey.ui.validator;

/**
 * Checks of the texts users type in the survey editor.
 */
public final class ValidationUtils
{
	private ValidationUtils()
	{
	}

	/**
	 * @param value a text
	 * @return whether it is not empty and has only the letters A to Z, a to z and the digits 0 to 9
	 */
	public static boolean isValidStrictAlphaNumericString(String value)
	{
		// The whole text must match; + rejects the empty text, and accented letters fail.
		return value != null && value.matches("[A-Za-z0-9]+");
	}
}
