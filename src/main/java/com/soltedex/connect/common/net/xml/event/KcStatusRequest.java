/*
 * Turns a StatusRequest DOM element into status sub-requests and answers them with a
 * StatusResponse. The constructor resolves the required CompanyName to a company id, then builds
 * one child for each element node and passes that id to subscription sub-requests. Processing runs
 * each child and collects the results in a new response.
 */
package com.soltedex.connect.common.net.xml.event;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.CompanyTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.net.xml.KcXmlAttr;
import com.soltedex.connect.common.net.xml.KcXmlElement;
import com.soltedex.connect.common.net.xml.KcXmlException;
import com.soltedex.connect.common.net.xml.KcXmlRequest;
import com.soltedex.connect.common.net.xml.KcXmlResponse;
import com.soltedex.connect.common.subscriptions.SubscriptionMgrException;

import java.text.MessageFormat;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class KcStatusRequest extends KcXmlElement implements KcXmlRequest {
	/**
	 * Stays 0 until setCompanyName resolves the company, so child parsing depends on that call
	 * coming first.
	 */
	private long companyId = 0;

	protected KcStatusRequest(Element element) throws KcXmlException {
		super("StatusRequest");

		String companyName = element.getAttribute("CompanyName");

		// A null, empty or whitespace-only name is rejected before any lookup; for example "  "
		// trims to length 0 and throws.
		if ((companyName != null) && (companyName.trim().length() != 0)) {
			addAttribute(new KcXmlAttr("CompanyName", companyName));
			// Must run before the child loop so that subscription sub-requests receive the
			// resolved id rather than 0.
			setCompanyName(companyName);

		} else
			throw new KcXmlException("StatusRequest has no company name.");

		NodeList nl = element.getChildNodes();

		for (int i = 0; i < nl.getLength(); i++) {
			Node node = nl.item(i);
			String name = null;

			// Text, comment and other non-element nodes, such as whitespace between tags, are
			// skipped.
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				name = node.getNodeName();

				if (name.equals("CustomerStatusRequest"))
					addChild(new KcXmlCustomerStatusRequest((Element) node));
				else if (name.equals("EventStatusRequest"))
					addChild(new KcXmlEventStatusRequest((Element) node));
				else if (name.equals("SubscriptionStatusRequest"))
					addChild(new KcXmlSubscriptionStatusRequest((Element) node, companyId));
				else {
					// Any other element name fails the whole request, for example "Foo is not a
					// valid child element of StatusRequest."
					String errMsg = MessageFormat.format("{0} is not a valid child element of {1}.", new Object[] { name, "StatusRequest" });
					throw new KcXmlException(errMsg);
				}
			}
		}

	}

	private void setCompanyName(String companyName) throws KcXmlException {
		CompanyRow company = null;

		company = (CompanyRow) CompanyTable.getInstance().getRowByName(companyName, true);
		
		if (company == null)
			throw new KcXmlException("Bad Company Name: " + companyName);

		companyId = company.getID();
	}

	public KcXmlResponse process() throws KcXmlException {
		KcStatusResponse response = null;

		try {
			// Delegates with a null transaction manager and wraps subscription failures as
			// KcXmlException.
			response = (KcStatusResponse) process(null);
		} catch (SubscriptionMgrException e) {
			throw new KcXmlException(e);
		}
		
		return response;
	}

	public KcXmlResponse process(TransactionManager tm) throws KcXmlException, SubscriptionMgrException {
		KcStatusResponse response;
		VArray requests;
		KcXmlStatusRequest req;

		requests = getChildren();

		response = new KcStatusResponse();

		for (int i = 0; i < requests.size(); i++) {
			// Children run in the order they were parsed, and each result becomes the next child
			// of the response.
			req = (KcXmlStatusRequest) requests.elementAt(i);
			response.addChild(req.process());
		}

		return response;
	}

	public VArray getRequests() {
		return getChildren();
	}

}
