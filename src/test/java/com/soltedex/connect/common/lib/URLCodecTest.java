package com.soltedex.connect.common.lib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The URL encoding of tracked links and query parameters, and the lenient decoding of links
 * read back from clicks.
 */
public class URLCodecTest
{
	@Test
	public void encodeAndDecodeRoundTripOddCharacters()
	{
		String text = "a b&c=d%e+f/g?h#i\u00e9\u4e2d\ud83d\ude00~'\"<>";

		String encoded = URLEncoder.encode(text);

		// A space becomes "+". Non-ASCII characters become their UTF-8 bytes: é is C3 A9 and the
		// emoji is four bytes, F0 9F 98 80.
		assertEquals("a+b%26c%3Dd%25e%2Bf%2Fg%3Fh%23i%C3%A9%E4%B8%AD%F0%9F%98%80%7E%27%22%3C%3E", encoded);
		assertEquals(text, URLDecoder.decode(encoded));
	}

	@Test
	public void encodeNonAsciiKeepsUrlSyntax()
	{
		// Only the space and the non-ASCII character are escaped. URL syntax and the existing %25
		// stay as they are.
		assertEquals("http://h/p%20q?a=%C3%A9&b=%25", URLEncoder.encodeNonAscii("http://h/p q?a=\u00e9&b=%25"));
		assertEquals("", URLEncoder.encodeParameter(null));
	}

	@Test
	public void decodeKeepsBrokenEscapesAndReadsLatin1Bytes()
	{
		// %25 becomes "%" and "+" becomes a space. The malformed %zz and the trailing %4 are kept
		// as they are.
		assertEquals("100% sure %zz %4", URLDecoder.decode("100%25+sure+%zz %4"));
		// A lone %E9 is not valid UTF-8, so it is read as a Latin-1 byte.
		assertEquals("caf\u00e9", URLDecoder.decode("caf%E9"));
	}
}
