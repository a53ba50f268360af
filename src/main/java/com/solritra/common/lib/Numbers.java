package com.solritra.common.lib;

/**
 * Reads numbers from text with a fallback: surrounding blanks are ignored, and text that is null
 * or not a number of the type gives the default.
 */
public class Numbers
{
	/**
	 * @return the int written in the text, or def
	 */
	public static int getInt(String text, int def)
	{
		try
		{
			// Null text throws on trim, and malformed or out-of-range text throws
			// NumberFormatException; both are RuntimeExceptions and give def.
			return Integer.parseInt(text.trim());
		}
		catch (RuntimeException e)
		{
			return def;
		}
	}

	/**
	 * @return the long written in the text, or def
	 */
	public static long getLong(String text, long def)
	{
		try
		{
			return Long.parseLong(text.trim());
		}
		catch (RuntimeException e)
		{
			return def;
		}
	}

	/**
	 * @return the double written in the text (decimal point, optional exponent), or def
	 */
	public static double getDouble(String text, double def)
	{
		try
		{
			// Besides decimals this also accepts NaN, Infinity and hexadecimal forms.
			return Double.parseDouble(text.trim());
		}
		catch (RuntimeException e)
		{
			return def;
		}
	}
}
