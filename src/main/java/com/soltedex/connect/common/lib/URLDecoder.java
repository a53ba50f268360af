package com.soltedex.connect.common.lib;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;

/**
 * Decodes URL-encoded text, the counterpart of {@link URLEncoder}. Unlike java.net.URLDecoder it
 * never fails on links found in the wild: a '%' that does not start a valid escape is kept as it
 * is, and escaped bytes that are not valid UTF-8 are read as ISO-8859-1.
 */
public final class URLDecoder
{
	private URLDecoder()
	{
	}

	/**
	 * Decodes the text: '+' becomes a space and %XX escapes become the bytes they stand for.
	 *
	 * @param text the encoded text
	 * @return the decoded text
	 */
	public static String decode(String text)
	{
		// Fast path: text with neither character comes back as the same instance.
		if (text.indexOf('%') == -1 && text.indexOf('+') == -1)
		{
			return text;
		}
		StringBuffer out = new StringBuffer(text.length());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int i = 0;
		while (i < text.length())
		{
			char c = text.charAt(i);
			// A '%' without two hex digits after it is kept as is, e.g. "100%" or "%zz".
			if (c == '%' && i + 2 < text.length() && isHex(text.charAt(i + 1)) && isHex(text.charAt(i + 2)))
			{
				// Consecutive escapes are collected so a multi-byte UTF-8 sequence such as
				// "%C3%A9" decodes to one 'é'.
				bytes.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
				i += 3;
				continue;
			}
			flush(bytes, out);
			// Only a raw '+' becomes a space; "%2B" decodes to '+'.
			out.append(c == '+' ? ' ' : c);
			i++;
		}
		flush(bytes, out);
		return out.toString();
	}

	private static boolean isHex(char c)
	{
		return Character.digit(c, 16) != -1;
	}

	/**
	 * Appends the collected escaped bytes as text and empties the collection.
	 */
	private static void flush(ByteArrayOutputStream bytes, StringBuffer out)
	{
		if (bytes.size() == 0)
		{
			return;
		}
		byte[] b = bytes.toByteArray();
		bytes.reset();
		try
		{
			// A fresh decoder from newDecoder reports malformed input, so invalid UTF-8 throws
			// instead of becoming replacement characters.
			out.append(StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(b)));
		}
		catch (CharacterCodingException e)
		{
			// The whole run falls back, e.g. "%E9" alone gives 'é'.
			out.append(new String(b, StandardCharsets.ISO_8859_1));
		}
	}
}
