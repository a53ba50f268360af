package com.soltedex.connect.gui.html;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.Util;
import com.soltedex.connect.common.net.xml.XmlNodeWalker;

public class HtmlHelper extends CRMObject
{
	/**
	 * Escape special characters in a String and return the html equivalent
	 * @param text
	 * @return String
	 */
	public static String escape(String text)
	{
		// All three helpers return null for null input.
		return (text != null ? XmlNodeWalker.normalize(text) : null);
	}

	/**
	 * Replace any new lines with the html equivalent <br>
	 * @param text
	 * @return String
	 */
	public static String replaceNewLine(String text)
	{
		// replaceAll reads Util.newLine as a regular expression.
		return (text != null ? text.replaceAll(Util.newLine, "<br>") : null);
	}

	/**
	 * First calls the escape method, then calls the replaceNewLine method on the result
	 * @param text
	 * @return String
	 */
	public static String escapeAndReplaceNewLine(String text)
	{
		// Escaping runs first so the inserted "<br>" tags are not escaped themselves.
		return (text != null ? replaceNewLine(escape(text)) : null);
	}
}
