package com.soltedex.connect.common.net.xml;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Writes DOM nodes back to XML text, e.g. the ExternalXML block of an event, which is kept as
 * text for the message stylesheets.
 */
public class XmlNodeWalker
{
	/**
	 * Escapes the characters that XML text and attribute values may not hold raw: &amp;, &lt;,
	 * &gt; and &quot;. Line ends are kept.
	 *
	 * @param text the raw text
	 * @return the escaped text
	 */
	public static String normalize(String text)
	{
		if (text == null)
		{
			return null;
		}
		// Sixteen spare characters leave room for a few escapes before the buffer has to grow.
		StringBuffer out = new StringBuffer(text.length() + 16);
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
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
				// Apostrophes are not escaped, so attribute values must be written in double
				// quotes, as write does.
				case '"':
					out.append("&quot;");
					break;
				default:
					out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * @param node an element (or other node)
	 * @return the node and everything below it as XML text
	 */
	public String get(Node node)
	{
		StringBuffer out = new StringBuffer();
		write(node, out);
		return out.toString();
	}

	private void write(Node node, StringBuffer out)
	{
		switch (node.getNodeType())
		{
			case Node.ELEMENT_NODE:
				out.append('<').append(node.getNodeName());
				NamedNodeMap attributes = node.getAttributes();
				for (int i = 0; i < attributes.getLength(); i++)
				{
					Attr attr = (Attr) attributes.item(i);
					out.append(' ').append(attr.getNodeName()).append("=\"").append(normalize(attr.getNodeValue())).append('"');
				}
				// An element without children is written self-closing, e.g. <a x="1"/>.
				if (!node.hasChildNodes())
				{
					out.append("/>");
					break;
				}
				out.append('>');
				writeChildren(node, out);
				out.append("</").append(node.getNodeName()).append('>');
				break;
			case Node.TEXT_NODE:
				out.append(normalize(node.getNodeValue()));
				break;
			case Node.CDATA_SECTION_NODE:
				// CDATA content is written raw, because escaping inside a CDATA section would
				// change its text.
				out.append("<![CDATA[").append(node.getNodeValue()).append("]]>");
				break;
			case Node.COMMENT_NODE:
				out.append("<!--").append(node.getNodeValue()).append("-->");
				break;
			case Node.PROCESSING_INSTRUCTION_NODE:
				out.append("<?").append(node.getNodeName()).append(' ').append(node.getNodeValue()).append("?>");
				break;
			case Node.ENTITY_REFERENCE_NODE:
				// Entity references are written back as references, not expanded.
				out.append('&').append(node.getNodeName()).append(';');
				break;
			// A document or fragment has no markup of its own; only its children are written.
			case Node.DOCUMENT_NODE:
			case Node.DOCUMENT_FRAGMENT_NODE:
				writeChildren(node, out);
				break;
			// Any other node type, such as a document type, is left out of the text.
			default:
				break;
		}
	}

	private void writeChildren(Node node, StringBuffer out)
	{
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
		{
			write(child, out);
		}
	}
}
