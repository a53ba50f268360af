package com.soltedex.connect.common.net.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the value of an XML element that holds text, e.g. the value of an event attribute.
 */
public class KcXmlLeafNode
{
	private String value;

	/**
	 * @param element the element; its text and CDATA children make up the value, child elements
	 *        are not part of it
	 */
	public KcXmlLeafNode(Element element)
	{
		StringBuffer text = new StringBuffer();
		// Only direct children are read, so text inside a nested element is skipped. An element
		// with no text children gives the empty string.
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
			{
				text.append(child.getNodeValue());
			}
		}
		value = text.toString();
	}

	/**
	 * @return the text of the element, empty when it has none
	 */
	public String getValue()
	{
		return value;
	}
}
