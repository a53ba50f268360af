package com.soltedex.connect.common.net.xml.event;

import com.soltedex.connect.common.net.xml.KcXmlAttr;

/**
 * This class handles a response to a Customer status request.
 */
public class KcXmlCustomerStatus extends KcXmlStatus
{
	public KcXmlCustomerStatus(String email)
	{
		super("CustomerStatus");

		// A status code of 0 with an empty description reports success.
		setStatusCode(0); // all ok
		setDescription("");

		addAttribute(new KcXmlAttr("EmailAddress", email));
	}
}
