/*
 * An element with attributes keyed by name and an ordered list of children, which toString renders
 * recursively as markup. A non-null value takes the place of the children in the output.
 */
package com.soltedex.connect.common.net.xml;

import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;

import java.util.ArrayList;
import java.util.HashMap;

public class KcXmlElement implements KcXmlNode
{
	private String name;
	private String value;
	private String normalizedValue;
	
	/**
	 * Keyed by attribute name, so adding a second attribute with the same name replaces the first;
	 * HashMap iteration means attributes are not printed in insertion order.
	 */
	private HashMap attributes = null;
	private VArray children;
	
	public KcXmlElement(String name) 
	{
		this.name = name;
		this.children = new VArray();
		this.attributes = new HashMap();
	}

	public void addAttribute(KcXmlNode obj) {
		// The cast throws ClassCastException for any node that is not a KcXmlAttr.
		addAttribute((KcXmlAttr)obj);
	}

	public void addAttribute(KcXmlAttr obj)
	{
		KcXmlAttr attr = obj;
		this.attributes.put(attr.getName(), attr);
	}

	public KcXmlAttr getAttribute(String name)
	{
		return (KcXmlAttr)this.attributes.get(name);
	}

	/**
	 * Removal is by name, so it drops whichever attribute currently holds that name.
	 */
	public void removeAttribute(KcXmlNode obj)
	{
		KcXmlAttr attr = (KcXmlAttr)obj;
		this.attributes.remove(attr.getName());
	}
	
	public void addChild(KcXmlNode obj)
	{
		this.children.addElement(obj);
	}
	
	public void removeChild(KcXmlNode obj) 
	{
		this.children.removeElement(obj);
	}

	/**
	 * Removes only the first child with a matching name, and expects every child it checks to be a
	 * KcXmlElement.
	 */
	public void removeChild(String name) 
	{
		for (int i=0; i<this.children.size(); i++) {
			KcXmlElement child = (KcXmlElement)this.children.elementAt(i);
			if (child.getName().equals(name)) {
				this.children.removeElementAt(i);
				break;
			}
		}
	}

	public void setValue(String value)
	{
		this.value = value;
		this.normalizedValue = XmlNodeWalker.normalize(value);
	}

	public VArray getChildren()
	{
		return this.children;
	}
	
	public String getName()
	{
		return this.name;
	}
	
	@Override
	public String toString() 
	{
		ArrayList attrs = new ArrayList(this.attributes.values());
		
		// A newline is used only when children exist, so a leaf stays on one line, for example <a
		// x="1">v</a>.
		String separator = this.children.size() > 0 ? Util.newLine : "";
		
		StringBuffer sb = new StringBuffer();
		sb.append(START_TAG).append(this.name);
		
		for (int i=0; i<attrs.size(); i++) {
			Object obj = attrs.get(i);
			sb.append(SPACE).append(obj);
		}
		
		sb.append(END_TAG).append(separator);
		
		// normalize the values for transmission
		if (this.value != null) {
			// When a value is set, the children are not rendered at all.
			sb.append(this.normalizedValue).append(separator);
		} else {
			for (int i=0; i<this.children.size(); i++) {
				Object obj = this.children.elementAt(i);
				sb.append(obj).append(separator);
			}
		}
		
		sb.append(START_SLASH_TAG).append(this.name).append(END_TAG);
		
		return sb.toString();
	}
}
