package com.soltedex.connect.server.composer;

import com.solritra.smtp.protocol.AsciiString;

/**
 * This class provides various static utility methods used to generate
 * correct Internet Message Format (RFC 2822).<br/><br/>
 * 
 * Many of these functions operate on objects derived from
 * {@link com.solritra.smtp.protocol.AsciiString}
 * to avoid modifying the data or converting the encoding.
 */
class MessageFormatUtility
{	
	/*
	 * Private constructor to prevent instantiation
	 */

	private MessageFormatUtility()
	{
	}

	/*
	 * Public methods
	 */

	/**
	 * Returns true if the given string contains only ASCII characters.
	 */
	public static boolean isAscii(String text)
	{
		int srcLen = text.length();		
		for (int i = 0;	i < srcLen; ++i)
			{
			char c = text.charAt(i);
			// Anything above 0x7F, including each half of a surrogate pair, counts as non-ASCII.
			// The empty string returns true.
			if (c > 0x007f) 
				return false;
			}
		return true;
	}
	
	/**
	 * Makes a quoted-string out of the given string while escaping all
	 * quotes and backslashes with a backslash.
	 */
	public static void quote(String text, AsciiString target)
	{
		// Characters are appended as-is apart from escaping, so non-ASCII text must be encoded by
		// the caller. An empty input gives "".
		target.append('"');		
		int srcLen = text.length();		
		for (int i = 0;	i < srcLen; ++i) 
			{
			char c = text.charAt(i);
			if (c == '\\' || c == '"')
			   target.append('\\');
			target.append(c);
			}
		target.append('"');
	}

}
