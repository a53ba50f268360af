package com.solritra.common.lib;

import java.util.StringTokenizer;

/**
 * Splits text into tokens at a separator character. Empty tokens (two separators in a row, or a
 * separator at either end) are left out, and tokens keep their blanks.
 */
public class Parser
{
	/**
	 * @return the tokens (Strings) in order; none for null or empty text
	 */
	public static VArray getTokenList(String text, char separator)
	{
		VArray tokens = new VArray();
		if (text == null)
		{
			return tokens;
		}
		// StringTokenizer skips empty tokens, so "a,,b" gives "a" and "b", and empty text gives
		// none.
		StringTokenizer st = new StringTokenizer(text, String.valueOf(separator));
		while (st.hasMoreTokens())
		{
			tokens.addElement(st.nextToken());
		}
		return tokens;
	}

	/**
	 * @return the tokens in order; none for null or empty text
	 */
	public static String[] getTokenArray(String text, char separator)
	{
		VArray tokens = getTokenList(text, separator);
		// Sized to the token count, since copyInto needs an array at least that long.
		String[] result = new String[tokens.size()];
		tokens.copyInto(result);
		return result;
	}
}
