/*
 * Wraps preformatted text that toString returns verbatim, with no escaping.
 */
package com.soltedex.connect.common.net.xml;

public class KcXmlExternalEntity implements KcXmlNode
{
	private String data;
	
	public KcXmlExternalEntity(String data)
	{
		this.data = data;
	}
	
	@Override
	public String toString()
	{
		return this.data;
	}
}
