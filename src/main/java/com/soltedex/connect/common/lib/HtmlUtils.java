package com.soltedex.connect.common.lib;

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
		StringBuffer out = new StringBuffer(value.length() + 16);
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '&':
					out.append("&amp;");
					break;
				case '<':
					out.append("&lt;");
					break;
				case '>':
					out.append("&gt;");
					break;
				case '"':
					out.append("&quot;");
					break;
				case '\'':
					out.append("&#39;");
					break;
				default:
					out.append(c);
			}
		}
		return out.toString();
	}
}
