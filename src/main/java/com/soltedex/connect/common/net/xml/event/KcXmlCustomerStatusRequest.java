/*
 * Builds a CustomerStatusRequest element from a DOM element, keeping its EmailAddress attribute,
 * and answers it through process. process looks the customer up by that address and returns a
 * CustomerStatus element. The constructor must succeed before process is called, since process
 * reads the address it stored as an attribute.
 */
package com.soltedex.connect.common.net.xml.event;

import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.net.xml.KcXmlAttr;
import com.soltedex.connect.common.net.xml.KcXmlElement;
import com.soltedex.connect.common.net.xml.KcXmlException;
import com.soltedex.connect.common.net.xml.KcXmlNode;

import java.text.MessageFormat;

import org.w3c.dom.Element;

/**
 * Class corresponds to CustomerStatusRequest XML event
 */
public class KcXmlCustomerStatusRequest extends KcXmlElement implements KcXmlStatusRequest {
	public KcXmlCustomerStatusRequest(Element xmlNode) throws KcXmlException {
		super("CustomerStatusRequest");

		String emailAddress = xmlNode.getAttribute("EmailAddress");
		// A DOM getAttribute gives an empty string for an absent attribute, so this check rejects
		// both missing and whitespace-only addresses; the stored value itself is not trimmed.
		if (emailAddress == null || emailAddress.trim().length() == 0) {
			throw new KcXmlException("No email address for customer");
		}

		this.addAttribute(new KcXmlAttr("EmailAddress", emailAddress));
	}

	public String getEmailAddress() {
		KcXmlAttr attr = this.getAttribute("EmailAddress");
		// Null only if the attribute was never added; the constructor always adds it.
		return attr != null ? attr.getValue() : null;
	}

	public KcXmlNode process() {
		KcXmlCustomerStatus response = new KcXmlCustomerStatus(getEmailAddress());
		CustomerRow customer = null;
		CustomerTable tableCustomer = CustomerTable.getInstance();
		customer = tableCustomer.getCustomerByEmail(getEmailAddress());

		if (customer == null) {
			String message = MessageFormat.format("Customer with email address {0} not found.", new Object[] { getEmailAddress()});
			// unknown customer: no status code, only the description
			response.removeChild("StatusCode");
			response.setDescription(message);
		} else {
			response.setStatusCode(customer.getStatus());
			response.setDescription(CustomerRow.getStatusText(customer.getStatus()));
		}
		return response;
	}
}
