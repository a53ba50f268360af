package com.soltedex.connect.common.lib;

import com.soltedex.connect.common.net.xml.XmlNodeWalker;

/**
 * HTML helpers for the servlet pages.
 */
public final class HtmlUtils
{
	private HtmlUtils()
	{
	}

	/**
	 * Encodes a value for use inside a double- or single-quoted HTML attribute.
	 *
	 * @param value the raw value
	 * @return the value with &amp;, &lt;, &gt;, &quot; and &#39; escaped
	 */
	public static String encodeAttributeValue(String value)
	{
		// The apostrophe is replaced after normalize, so normalize never touches the & of the
		// inserted &#39;.
		return XmlNodeWalker.normalize(value).replace("'", "&#39;");
	}
}
