package com.soltedex.connect.common.net.xml;

import org.xml.sax.SAXParseException;

/**
 * The XML text could not be parsed; the message tells where, e.g. "3:17: ...".
 */
public class KcXmlParseException extends KcXmlException
{
	public KcXmlParseException(SAXParseException e)
	{
		super(getLocationString(e) + ": " + e.getMessage());
		// The SAX exception is kept as the cause, so its own stack trace stays reachable.
		initCause(e);
	}

	/**
	 * @return where the parse error is: the file name when known, then line and column, e.g.
	 *         "event.xml:3:17" or "3:17"
	 */
	public static String getLocationString(SAXParseException e)
	{
		StringBuffer location = new StringBuffer();
		String systemId = e.getSystemId();
		if (systemId != null)
		{
			// Only the part after the last slash is kept, e.g. "a/b/event.xml" gives "event.xml".
			// An id without a slash is kept whole.
			location.append(systemId.substring(systemId.lastIndexOf('/') + 1)).append(':');
		}
		location.append(e.getLineNumber()).append(':').append(e.getColumnNumber());
		return location.toString();
	}
}
