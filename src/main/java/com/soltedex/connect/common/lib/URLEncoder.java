package com.soltedex.connect.common.lib;

import java.nio.charset.StandardCharsets;

/**
 * URL encoding with UTF-8, the counterpart of {@link URLDecoder}.
 */
public final class URLEncoder
{
	/**
	 * Upper-case digits, so 'é' gives "%C3%A9", not "%c3%a9".
	 */
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private URLEncoder()
	{
	}

	/**
	 * Encodes text as an application/x-www-form-urlencoded value: letters, digits and
	 * "-_.*" stay, a space becomes '+', every other character becomes %XX escapes of its UTF-8
	 * bytes.
	 *
	 * @param text the text to encode
	 * @return the encoded text
	 */
	public static String encode(String text)
	{
		StringBuffer out = new StringBuffer(text.length() + 16);
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			// Only ASCII letters and digits are kept; other letters are escaped, e.g. "a b&c"
			// gives "a+b%26c".
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.' || c == '*')
			{
				out.append(c);
			}
			else if (c == ' ')
			{
				out.append('+');
			}
			else
			{
				i = appendEscaped(text, i, out);
			}
		}
		return out.toString();
	}

	/**
	 * Encodes a query parameter name or value like {@link #encode(String)}; a null parameter
	 * gives an empty string.
	 *
	 * @param parameter the parameter name or value
	 * @return the encoded text
	 */
	public static String encodeParameter(String parameter)
	{
		return (parameter == null) ? "" : encode(parameter);
	}

	/**
	 * Escapes only the characters that may not appear raw in a URL - control characters, the
	 * space and every non-ASCII character - as %XX escapes of their UTF-8 bytes. Everything
	 * else, including '%', '/', '?', '&amp;' and '=', is kept, so an already valid URL comes back
	 * unchanged.
	 *
	 * @param url the URL
	 * @return the URL with those characters escaped
	 */
	public static String encodeNonAscii(String url)
	{
		StringBuffer out = new StringBuffer(url.length() + 16);
		for (int i = 0; i < url.length(); i++)
		{
			char c = url.charAt(i);
			// Keeps '!' to '~'; the space, control characters, DEL (0x7f) and everything above are
			// escaped.
			if (c > ' ' && c < 0x7f)
			{
				out.append(c);
			}
			else
			{
				i = appendEscaped(url, i, out);
			}
		}
		return out.toString();
	}

	/**
	 * Appends the %XX escapes of the UTF-8 bytes of the character at index i (with its low
	 * surrogate, when it starts a pair).
	 *
	 * @return the index of the last character used
	 */
	private static int appendEscaped(String text, int i, StringBuffer out)
	{
		int end = i + 1;
		// A pair is encoded as one code point, e.g. U+1F600 gives "%F0%9F%98%80". A lone surrogate
		// is not valid UTF-16 and getBytes replaces it with '?', giving "%3F".
		if (Character.isHighSurrogate(text.charAt(i)) && end < text.length() && Character.isLowSurrogate(text.charAt(end)))
		{
			end++;
		}
		byte[] bytes = text.substring(i, end).getBytes(StandardCharsets.UTF_8);
		for (int b = 0; b < bytes.length; b++)
		{
			// The mask undoes sign extension: byte 0xC3 is -61, -61 >> 4 is -4, and -4 & 0xf is
			// 0xC.
			out.append('%').append(HEX[(bytes[b] >> 4) & 0xf]).append(HEX[bytes[b] & 0xf]);
		}
		// The caller's loop adds one, so it resumes after the low surrogate.
		return end - 1;
	}
}
