/*
 * Markup constants shared by every node type; XML_TAG_BYTES is encoded with the platform default
 * charset.
 */
package com.soltedex.connect.common.net.xml;

public interface KcXmlNode 
{
	static final String XML_TAG = "<?xml version=\"1.0\" ?>";
	static final byte[] XML_TAG_BYTES = XML_TAG.getBytes();
	static final String DOC_TAG = "kanaRoot";
	static final char START_TAG = '<';
	static final char END_TAG = '>';
	static final char SPACE = ' ';
	static final char SLASH = '/';
	static final String START_SLASH_TAG = "</";
	static final String SLASH_END_TAG = "/>";
	static final char EQUAL_SIGN = '=';
	static final char QUOTE = '"';
}
