/*
 * A marker type for response nodes; it adds nothing to KcXmlNode.
 */
package com.soltedex.connect.common.net.xml;

public interface KcXmlResponse extends KcXmlNode
{
}
