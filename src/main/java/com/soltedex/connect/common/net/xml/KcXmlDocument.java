/*
 * Holds top-level nodes in insertion order and renders them one per line, between an XML
 * declaration and an opening and closing root tag named by DOC_TAG; null children are ignored.
 */
package com.soltedex.connect.common.net.xml;

import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;

public final class KcXmlDocument implements KcXmlNode
{
	private VArray children = new VArray();
	
	public KcXmlDocument()
	{
	}

	public void addChild(KcXmlNode obj) {
		if (obj != null) {
			this.children.addElement(obj);
		}
	}

	public void addChildren(VArray elements) {
		if (elements != null) {
			this.children.append(elements);
		}
	}

	public void removeChild(KcXmlNode obj){
		if (obj != null) {
			this.children.removeElement(obj);
		}
	}
	
	@Override
	public String toString() 
	{
		// The output is the declaration, a newline, the root start tag, a newline, each child
		// followed by a newline, and finally the closing root tag with no trailing newline.
		StringBuffer sb = new StringBuffer(XML_TAG);
		sb.append(Util.newLine);
		sb.append(START_TAG).append(DOC_TAG).append(END_TAG);
		sb.append(Util.newLine);

		for (int i = 0; i < this.children.size(); i++) {
			Object obj = this.children.elementAt(i);
			sb.append(obj).append(Util.newLine);
		}
		
		//now close the document tag
		sb.append(START_SLASH_TAG).append(DOC_TAG).append(END_TAG);
		
		return sb.toString();
	}
	
}
