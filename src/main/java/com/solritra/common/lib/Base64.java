package com.solritra.common.lib;

/**
 * Base64 (RFC 4648, standard alphabet, with padding) for binary values kept as text.
 */
public class Base64
{
	/**
	 * @return the bytes as Base64 text, on one line
	 */
	public static String encodeBytes(byte[] bytes)
	{
		return java.util.Base64.getEncoder().encodeToString(bytes);
	}

	/**
	 * @return the bytes written in the Base64 text; line breaks in the text are ignored
	 * @throws IllegalArgumentException if the text is not Base64
	 */
	public static byte[] decode(String text)
	{
		return java.util.Base64.getMimeDecoder().decode(text);
	}
}
