/*
 * Wraps one CustomerPreferenceValue element: it checks the tag name and takes the element's
 * content through KcXmlLeafNode. KcXmlCustomerPreference reads the value straight after
 * construction.
 */
package com.soltedex.connect.common.net.xml.event;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.Util;
import com.soltedex.connect.common.net.xml.KcXmlException;
import com.soltedex.connect.common.net.xml.KcXmlLeafNode;

import org.w3c.dom.Element;

/**
* A Customer Preference Value is a value that contains information about a customer.
*
* @See KcXmlCustomerPreference
**/
final class KcXmlCustomerPreferenceValue extends CRMObject
{
	private String value;

	protected KcXmlCustomerPreferenceValue(Element element)	throws KcXmlException
	{
		String name = element.getTagName();
		// The tag name must match exactly, so any other element child of a CustomerPreference
		// throws here.
		if (!name.equals("CustomerPreferenceValue"))
			throw new KcXmlException("Element " + name + " is not " + "CustomerPreferenceValue");

		KcXmlLeafNode node = new KcXmlLeafNode(element);
		this.value = node.getValue();
	}

	public String getValue()
	{
		return this.value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String toString()
	{
		StringBuffer buff = new StringBuffer("CustPrefValue( " + this.value + ")" + Util.newLine);

		return buff.toString();
	}
}
