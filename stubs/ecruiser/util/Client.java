/*
 * Stand-in for ecruiser.util.Client of the ecruiser JSF component library (not served by any
 * registry): only the members that this project calls.
 */
package ecruiser.util;

import java.io.Serializable;

/**
 * The browser of a session, told from its User-Agent header.
 */
public class Client implements Serializable
{
	private final String type;

	/**
	 * @param userAgent the User-Agent request header, or null
	 */
	public Client(String userAgent)
	{
		String ua = userAgent == null ? "" : userAgent.toLowerCase();
		if (ua.contains("opera") || ua.contains("opr/"))
		{
			type = "Opera";
		}
		else if (ua.contains("firefox"))
		{
			type = "Firefox";
		}
		else if (ua.contains("netscape"))
		{
			type = "Netscape Navigator";
		}
		else if (ua.contains("msie") || ua.contains("trident"))
		{
			type = "Internet Explorer";
		}
		else if (ua.contains("safari"))
		{
			type = "Safari";
		}
		else if (ua.contains("mozilla"))
		{
			type = "Mozilla";
		}
		else
		{
			type = "Unknown";
		}
	}

	/**
	 * @return "Opera", "Firefox", "Netscape Navigator", "Internet Explorer", "Safari", "Mozilla"
	 * or "Unknown"
	 */
	public String getType()
	{
		return type;
	}
}
