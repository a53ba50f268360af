/*
 * Converts HTML entity references in a string back to the characters they stand for, passing
 * everything else through unchanged. decode finds each '&', collects the following characters up
 * to and including the next ';' (or to the end of the string), and hands that run to
 * lookupHtmlSymbol. That method resolves numeric references by parsing the number, and named
 * references through a shared static table that setupDecodeTable fills in on the first lookup. Any
 * run it cannot resolve is copied back exactly as written.
 */
package com.soltedex.connect.common.lib;

import java.util.Hashtable;

/**
 * HTML decoder.  Serves up a function to convert HTML entity references
 * in a string back to the characters they stand for.
 */
public final class HtmlDecoder
{
	/**
	 * Maps entity names, without the '&' and ';', to one-character strings. It stays null until
	 * the first lookup, and after that it is shared by all callers.
	 */
	private static Hashtable decodeTable;

	/**
	 * s must not be null, since its length is read first. For example, "a&lt;b" gives "a<b", while
	 * "x&yz" has no ';', so the run "&yz" is not found and is copied through unchanged.
	 */
	public static final String decode(String s)
	{
		int max = s.length();
		StringBuffer buff = new StringBuffer(max);
		for (int i = 0; i < max; i++)
		{
			if (s.charAt(i) == '&')
			{
				// The run starts with the '&' so that an unresolved reference can be returned
				// whole.
				StringBuffer specialChars = new StringBuffer("&");
				// The inner loop advances the same index as the outer loop. After the break, the
				// outer i++ steps past the ';'. When no ';' is found, i reaches max and the outer
				// loop ends.
				i++;
				for (; i < max; i++)
				{
					char charAt = s.charAt(i);
					specialChars.append(charAt);
					if (charAt == ';')
					{
						break;
					}
				}
				// Whatever the lookup returns replaces the whole run, so a stray '&' followed
				// later by a ';' swallows the text between them into a single lookup.
				buff.append(HtmlDecoder.lookupHtmlSymbol(specialChars.toString()));
			}
			else
			{
				buff.append(s.charAt(i));
			}
		}
		return buff.toString();
	}

	private static String lookupHtmlSymbol(String symbol)
	{
		// The null check is done outside any lock, and setupDecodeTable checks again under its own
		// lock before building the table.
		if (HtmlDecoder.decodeTable == null)
		{
			HtmlDecoder.setupDecodeTable();
		}
		// A length of two or less covers "&" at the end of the input and "&;", where there is
		// nothing to look up.
		if (symbol == null || symbol.length() <=2)
		{
			return symbol;
		}
		
		// Drop the leading '&' and the last character, for example "&amp;" gives "amp".
		String codedString = symbol.substring(1, (symbol.length() - 1));
		String sReturn;
		// Only decimal character references are handled: "&#65;" gives "65" and then 'A'. The cast
		// keeps only the low 16 bits of the number.
		if (codedString.length() > 0 && codedString.charAt(0) == '#')
		{
			// this is a numbered description.  Probably smarter way to do this.
			String sNo = codedString.substring(1);
			StringBuffer chars = new StringBuffer();
			try
			{
				// A number that does not parse, such as the "x41" taken from "&#x41;", is caught
				// here. This leaves chars empty, so the reference is returned as written.
				chars.append((char)Integer.parseInt(sNo));
			} catch (Exception ex) { }
			sReturn = chars.toString();
		}
		else
		{
			// Names are case-sensitive, so "&Eacute;" and "&eacute;" give different letters, and
			// "&AMP;" is not found at all.
			sReturn = (String)HtmlDecoder.decodeTable.get(codedString);
		}
		// Both a failed table lookup and an empty result from a failed numeric parse fall back to
		// the original text.
		if (sReturn == null || sReturn.length() == 0)
		{
			// just return the default.
			return symbol;
		}
		return sReturn;
	}

	private static synchronized void setupDecodeTable()
	{
		if (HtmlDecoder.decodeTable != null)
		{
			return;
		}
		// Some other thread may have won and set this already.  Let them.
		
		HtmlDecoder.decodeTable = new Hashtable();
		// Only these four basic names and the entries for code points A1 through FF are known.
		// Other names, such as "nbsp" or "apos", are left encoded.
		HtmlDecoder.decodeTable.put("lt","<");
		HtmlDecoder.decodeTable.put("gt",">");
		HtmlDecoder.decodeTable.put("amp","&");
		HtmlDecoder.decodeTable.put("quot","\"");

		HtmlDecoder.decodeTable.put("iexcl","\u00A1");
		HtmlDecoder.decodeTable.put("cent","\u00A2");
		HtmlDecoder.decodeTable.put("pound","\u00A3");
		HtmlDecoder.decodeTable.put("curren","\u00A4");
		HtmlDecoder.decodeTable.put("yen","\u00A5");
		HtmlDecoder.decodeTable.put("brvbar","\u00A6");
		HtmlDecoder.decodeTable.put("sect","\u00A7");
		HtmlDecoder.decodeTable.put("uml","\u00A8");
		HtmlDecoder.decodeTable.put("copy","\u00A9");
		HtmlDecoder.decodeTable.put("ordf","\u00AA");
		HtmlDecoder.decodeTable.put("laquo","\u00AB");
		HtmlDecoder.decodeTable.put("not","\u00AC");
		HtmlDecoder.decodeTable.put("shy","\u00AD");
		HtmlDecoder.decodeTable.put("reg","\u00AE");
		HtmlDecoder.decodeTable.put("macr","\u00AF");
		HtmlDecoder.decodeTable.put("deg","\u00B0");
		HtmlDecoder.decodeTable.put("plusmn","\u00B1");
		HtmlDecoder.decodeTable.put("sup2","\u00B2");
		HtmlDecoder.decodeTable.put("sup3","\u00B3");
		HtmlDecoder.decodeTable.put("acute","\u00B4");
		HtmlDecoder.decodeTable.put("micro","\u00B5");
		HtmlDecoder.decodeTable.put("para","\u00B6");
		HtmlDecoder.decodeTable.put("middot","\u00B7");
		HtmlDecoder.decodeTable.put("cedil","\u00B8");
		HtmlDecoder.decodeTable.put("sup1","\u00B9");
		HtmlDecoder.decodeTable.put("ordm","\u00BA");
		HtmlDecoder.decodeTable.put("raquo","\u00BB");
		HtmlDecoder.decodeTable.put("frac14","\u00BC");
		HtmlDecoder.decodeTable.put("frac12","\u00BD");
		HtmlDecoder.decodeTable.put("frac34","\u00BE");
		HtmlDecoder.decodeTable.put("iquest","\u00BF");
		HtmlDecoder.decodeTable.put("Agrave","\u00C0");
		HtmlDecoder.decodeTable.put("Aacute","\u00C1");
		HtmlDecoder.decodeTable.put("Acirc","\u00C2");
		HtmlDecoder.decodeTable.put("Atilde","\u00C3");
		HtmlDecoder.decodeTable.put("Auml","\u00C4");
		HtmlDecoder.decodeTable.put("Aring","\u00C5");
		HtmlDecoder.decodeTable.put("AElig","\u00C6");
		HtmlDecoder.decodeTable.put("Ccedil","\u00C7");
		HtmlDecoder.decodeTable.put("Egrave","\u00C8");
		HtmlDecoder.decodeTable.put("Eacute","\u00C9");
		HtmlDecoder.decodeTable.put("Ecirc","\u00CA");
		HtmlDecoder.decodeTable.put("Euml","\u00CB");
		HtmlDecoder.decodeTable.put("Igrave","\u00CC");
		HtmlDecoder.decodeTable.put("Iacute","\u00CD");
		HtmlDecoder.decodeTable.put("Icirc","\u00CE");
		HtmlDecoder.decodeTable.put("Iuml","\u00CF");
		HtmlDecoder.decodeTable.put("ETH","\u00D0");
		HtmlDecoder.decodeTable.put("Ntilde","\u00D1");
		HtmlDecoder.decodeTable.put("Ograve","\u00D2");
		HtmlDecoder.decodeTable.put("Oacute","\u00D3");
		HtmlDecoder.decodeTable.put("Ocirc","\u00D4");
		HtmlDecoder.decodeTable.put("Otilde","\u00D5");
		HtmlDecoder.decodeTable.put("Ouml","\u00D6");
		HtmlDecoder.decodeTable.put("times","\u00D7");
		HtmlDecoder.decodeTable.put("Oslash","\u00D8");
		HtmlDecoder.decodeTable.put("Ugrave","\u00D9");
		HtmlDecoder.decodeTable.put("Uacute","\u00DA");
		HtmlDecoder.decodeTable.put("Ucirc","\u00DB");
		HtmlDecoder.decodeTable.put("Uuml","\u00DC");
		HtmlDecoder.decodeTable.put("Yacute","\u00DD");
		HtmlDecoder.decodeTable.put("THORN","\u00DE");
		HtmlDecoder.decodeTable.put("szlig","\u00DF");
		HtmlDecoder.decodeTable.put("agrave","\u00E0");
		HtmlDecoder.decodeTable.put("aacute","\u00E1");
		HtmlDecoder.decodeTable.put("acirc","\u00E2");
		HtmlDecoder.decodeTable.put("atilde","\u00E3");
		HtmlDecoder.decodeTable.put("auml","\u00E4");
		HtmlDecoder.decodeTable.put("aring","\u00E5");
		HtmlDecoder.decodeTable.put("aelig","\u00E6");
		HtmlDecoder.decodeTable.put("ccedil","\u00E7");
		HtmlDecoder.decodeTable.put("egrave","\u00E8");
		HtmlDecoder.decodeTable.put("eacute","\u00E9");
		HtmlDecoder.decodeTable.put("ecirc","\u00EA");
		HtmlDecoder.decodeTable.put("euml","\u00EB");
		HtmlDecoder.decodeTable.put("igrave","\u00EC");
		HtmlDecoder.decodeTable.put("iacute","\u00ED");
		HtmlDecoder.decodeTable.put("icirc","\u00EE");
		HtmlDecoder.decodeTable.put("iuml","\u00EF");
		HtmlDecoder.decodeTable.put("eth","\u00F0");
		HtmlDecoder.decodeTable.put("ntilde","\u00F1");
		HtmlDecoder.decodeTable.put("ograve","\u00F2");
		HtmlDecoder.decodeTable.put("oacute","\u00F3");
		HtmlDecoder.decodeTable.put("ocirc","\u00F4");
		HtmlDecoder.decodeTable.put("otilde","\u00F5");
		HtmlDecoder.decodeTable.put("ouml","\u00F6");
		HtmlDecoder.decodeTable.put("divide","\u00F7");
		HtmlDecoder.decodeTable.put("oslash","\u00F8");
		HtmlDecoder.decodeTable.put("ugrave","\u00F9");
		HtmlDecoder.decodeTable.put("uacute","\u00FA");
		HtmlDecoder.decodeTable.put("ucirc","\u00FB");
		HtmlDecoder.decodeTable.put("uuml","\u00FC");
		HtmlDecoder.decodeTable.put("yacute","\u00FD");
		HtmlDecoder.decodeTable.put("thorn","\u00FE");
		HtmlDecoder.decodeTable.put("yuml","\u00FF");
	}


}
