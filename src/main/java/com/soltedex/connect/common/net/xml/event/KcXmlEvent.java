/*
 * Parses one Event element of an event request into attribute, external XML, attachment and
 * send-after children, then writes it to the database as event queue rows inside a caller-supplied
 * transaction. save and saveIt first check the request's campaign, its event and the external id.
 * They then call createNewEvent once per customer for single-customer events, or once without a
 * customer otherwise. createNewEvent inserts the queue row first, then the XML row, attachments
 * and detail rows, all of which refer to the queue row's ID. saveIt also collects one status
 * element per created queue row, and the shared request object receives the campaign name during
 * parsing.
 */
package com.soltedex.connect.common.net.xml.event;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CustSubscriptionRow;
import com.soltedex.connect.common.db.CustSubscriptionTable;
import com.soltedex.connect.common.db.DBRowExistsException;
import com.soltedex.connect.common.db.EventQueueRow;
import com.soltedex.connect.common.db.EventQueueTable;
import com.soltedex.connect.common.db.EventQueueXmlRow;
import com.soltedex.connect.common.db.EventQueueXmlTable;
import com.soltedex.connect.common.db.EventRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.net.xml.KcXmlException;
import com.soltedex.connect.common.net.xml.KcXmlInvalidCampaignException;
import com.soltedex.connect.common.net.xml.XmlNodeWalker;
import com.soltedex.connect.common.sysparam.eventloader.IgnoreSubscriptionStatus;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Major functionality for indivitual event notification xml. The xml is
 * formated by the class.
 */
final class KcXmlEvent extends CRMObject {
	private VArray parameters; // array of KcXmlEventAttribute objects
	/**
	 * Canonicalized text of the ExternalXML child; when set, the event must expect external XML or
	 * saving fails.
	 */
	private String xmlBlob;
	private KcEventRequest eventRequest;
	private long eventId;
	private KcXmlEventAttachments attachments;
	/**
	 * Null when no EventSendAfter child is present, in which case the effective date defaults to
	 * the current date.
	 */
	private KcXmlEventSendAfter sendAfter;

	KcXmlEvent(Element element, KcEventRequest eventRequest) throws KcXmlException {
		parameters = new VArray();
		this.eventRequest = eventRequest;

		if (element != null) {
			// A non-blank CampaignName overrides the campaign name held by the shared request; a
			// blank or absent one leaves it unchanged.
			String campaignName = element.getAttribute("CampaignName");
			if (campaignName != null && campaignName.trim().length() > 0) {
				eventRequest.setCampaignName(campaignName);
			}

			NodeList nl = element.getChildNodes();

			if (nl != null) {
				int length = nl.getLength();
				// Only direct children are examined, and other node names, including text nodes,
				// are ignored. If several ExternalXML, EventAttachments or EventSendAfter children
				// appear, the last one wins.
				for (int i = 0; i < length; i++) {
					Node childNode = nl.item(i);
					if (childNode.getNodeName().equals("EventAttribute")) {
						long startTime = CRMTime.getCurrentMillis();
						KcXmlEventAttribute attr = new KcXmlEventAttribute((Element)childNode, this);
						Debug.ELVV.println("EL_Timer: parent: Event tag, child: EventAttribute tag processed in (millis) " + (CRMTime.getCurrentMillis() - startTime));
						// Attributes are kept in document order and saved in that order.
						addAttribute(attr);
					} else if (childNode.getNodeName().equals("ExternalXML")) {
						XmlNodeWalker canonicalizer = new XmlNodeWalker();
						long startTime = CRMTime.getCurrentMillis();
						String xml = canonicalizer.get(childNode);
						Debug.ELVV.println("EL_Timer: parent: Event tag, child: ExternalXML tag processed in (millis) " + (CRMTime.getCurrentMillis() - startTime));
						this.setXmlBlob(xml);
					} else if (childNode.getNodeName().equals("EventAttachments")) {
						attachments = new KcXmlEventAttachments((Element)childNode, eventRequest);
					} else if (childNode.getNodeName().equals("EventSendAfter")) {
						sendAfter = new KcXmlEventSendAfter((Element)childNode, this);
					}
				}
			}
		}
	}

	private void addAttribute(KcXmlAttribute attr) {
		parameters.addElement(attr);
	}

	public long getEventId() {
		return this.eventId;
	}

	public String getXmlBlob() {
		return this.xmlBlob;
	}

	public void setXmlBlob(String xml) {
		this.xmlBlob = xml;
	}

	/**
	 * @param tm
	 *            Transaction in which to save the event objects
	 */
	public void save(TransactionManager tm) throws KcXmlException {
		long externalId = eventRequest.getId();
		EventRow event;

		CampaignRow campaign = eventRequest.getCampaignRow();
		if ( campaign == null ) {
			throw new KcXmlInvalidCampaignException("campaign is null") ;
		}

		event = campaign.getEvent();
		if (event == null) {
			throw new KcXmlException("event is null");
		}

		// A positive external id must be unique per event; zero or negative ids skip this check
		// and are not stored on the queue row.
		if (externalId > 0 && EventQueueTable.getInstance().isExternalEventExists(event, externalId)) {
			throw new KcXmlException("Duplicated event request " + externalId);
		}

		// Single-customer events produce one queue row per customer. For example, three customers
		// give three rows with the same event, external id and effective date; otherwise one row
		// with no customer is written.
		if (event.isSingleCustomer()) {
			VArray customers = eventRequest.getCustomers();
			int size = customers.size();
			if (size == 0) {
				throw new KcXmlException("SingleCustomerEvent without customer!");
			}

			for (int i = 0; i < size; i++) {
				KcXmlCustomer customer = (KcXmlCustomer)customers.elementAt(i);
				createNewEvent(customer, campaign, event, tm, externalId);
			}
		} else {
			createNewEvent(null, campaign, event, tm, externalId);
		}
	}

	/**
	 * Save the event and return a response with the event queue IDs.
	 * 
	 * @param tm
	 *            Transaction in which to save the event objects
	 */
	public KcEventResponse saveIt(TransactionManager tm) throws KcXmlException {
		long externalId = eventRequest.getId();
		EventRow event;

		CampaignRow campaign = eventRequest.getCampaignRow();
		if (campaign == null) {
			throw new KcXmlInvalidCampaignException("campaign is null");
		}

		event = campaign.getEvent();
		if (event == null) {
			throw new KcXmlException("event is null");
		}

		if (externalId > 0 && EventQueueTable.getInstance().isExternalEventExists(event, externalId)) {
			throw new KcXmlException("Duplicated event request " + externalId);
		}

		KcEventResponse response = new KcEventResponse();

		if (event.isSingleCustomer()) {
			VArray customers = this.eventRequest.getCustomers();
			int size = customers.size();
			if (size == 0) {
				throw new KcXmlException("SingleCustomerEvent without customer!");
			}

			for (int i = 0; i < size; i++) {
				KcXmlCustomer customer = (KcXmlCustomer)customers.elementAt(i);
				long eventQId = createNewEvent(customer, campaign, event, tm, externalId);
				KcXmlEventStatus e = new KcXmlEventStatus(eventQId);
				// Each status child pairs the new queue ID with the customer's key field and
				// value, so the caller can match rows to customers.
				e.setCustomerKey(customer.getKeyField(), customer.getKeyValue());
				response.addChild(e);
			}
		} else {
			createNewEvent(null, campaign, event, tm, externalId);
		}
		return response;
	}

	/**
	 * Create new events in the database.
	 */
	private long createNewEvent(KcXmlCustomer customer, CampaignRow campaign, EventRow event, TransactionManager tm, long externalId) throws KcXmlException {
		// The row has its ID as soon as it is created, which is why the ID can be logged and used
		// before the insert.
		EventQueueRow eqr = (EventQueueRow)EventQueueTable.getInstance().createRow();
		Debug.ELVV.println("Event Queue ID for current inserted event: " + eqr.getID());
		eqr.setConversationID(campaign.getConversationID());
		if (externalId > 0) {
			eqr.setExternalId(externalId);
		}
		// set the archive flag if it is explicitly stated in the XML file
		if (eventRequest.hasArchiveFlag()) {
			eqr.setArchive(eventRequest.isArchived());
		}

		if (customer != null) {
			eqr.setCustomerID(customer.getCustomerId());
			// needsEmail is three-valued: null defers to the system parameter and the subscription
			// action, while an explicit true or false decides directly. Status 3 marks a
			// suppressed row.
			if (customer.needsEmail() == null) {
				// When subscription status is ignored, every customer without an explicit
				// needsEmail is sent a message.
				if (IgnoreSubscriptionStatus.getInstance().getBoolean()) {
					eqr.setSendMessageInd(true);
				} else {
					// 0: check subscription, 1: send, 2: suppress (status 3)
					switch (customer.getSubscriptionAction()) {
						// A missing subscription row is treated like an inactive one: not sent,
						// status 3. Action values other than 0, 1 and 2 leave the send indicator
						// and status unchanged.
						case 0:
							CustSubscriptionRow csr =
							CustSubscriptionTable.getInstance()
							.getCustSubscription(eqr.getConversationID(), eqr.getCustomerID());

							if (csr == null) {
								eqr.setSendMessageInd(false);
								eqr.setStatus(3);
								break;
							}

							if (csr.getStatus() == CustSubscriptionRow.ACTIVE) {
								eqr.setSendMessageInd(true);
							} else {
								eqr.setSendMessageInd(false);
								eqr.setStatus(3);
							}
							break;
						case 1:
							eqr.setSendMessageInd(true);
							break;
						case 2:
							eqr.setSendMessageInd(false);
							eqr.setStatus(3);
							break;
					}
				}
			} else {
				if (customer.needsEmail().booleanValue() == true) {
					eqr.setSendMessageInd(true);
				} else {
					eqr.setSendMessageInd(false);
					eqr.setStatus(3);
				}
			}
		}

		eqr.setEventID(event.getID());
		if (sendAfter != null) {
			eqr.setEffectiveDate(sendAfter.getSendAfterTS());
		} else {
			eqr.setEffectiveDate(CRMTime.getCurrentDate());
		}

		try {
			// The XML blob and the event's external-XML flag must agree; a mismatch throws before
			// anything is inserted.
			if (this.xmlBlob != null) {
				if (!event.hasExternalXml()) {
					throw new KcXmlException("Event does not expect external XML!");
				}
				eqr.setXmlInd(true);
				// The queue row is inserted before the XML row because the XML row stores the
				// queue row's ID.
				eqr.insert(tm);
				EventQueueXmlRow xr = (EventQueueXmlRow)EventQueueXmlTable.getInstance().createRow();
				xr.setEventQueueId(eqr.getID());
				xr.setXml(xmlBlob);
				xr.insert(tm);
			} else {
				if (event.hasExternalXml()) {
					throw new KcXmlException("Event is expecting external XML!");
				} else {
					eqr.insert(tm);
				}
			}
		} catch (DBRowExistsException ex) {
			Debug.EL.println("Event exists " + eqr);
			// A duplicate row is reported as a KcXmlException, so callers handle a single
			// exception type.
			throw new KcXmlException("Event already exists");
		}

		// Attachments and detail rows are saved only after the queue row exists, since both refer
		// to its ID.
		if (attachments != null) {
			attachments.save(tm, eqr, event);
		}

		for (int i = 0; i < parameters.size(); i++) {
			// parameters holds only KcXmlEventAttribute objects, so the cast holds; each attribute
			// must name a parameter of the event or its save throws.
			KcXmlEventAttribute attr = (KcXmlEventAttribute)parameters.elementAt(i);
			attr.save(tm, eqr, event);
		}

		// This ID is what saveIt places in each status element.
		return eqr.getID();
	}

	/**
	 * Create new events in the database.
	 */
	private void createEvent(KcXmlCustomer customer, CampaignRow campaign, EventRow event, TransactionManager tm, long externalId)
	throws KcXmlException {
		EventQueueRow eqr = (EventQueueRow)EventQueueTable.getInstance()
		.createRow();
		eqr.setConversationID(campaign.getConversationID());
		if (externalId > 0) {
			eqr.setExternalId(externalId);
		}

		if (customer != null) {
			eqr.setCustomerID(customer.getCustomerId());
			if (customer.needsEmail() == null) {
				if (IgnoreSubscriptionStatus.getInstance().getBoolean()) {
					eqr.setSendMessageInd(true);
				} else {
					switch (customer.getSubscriptionAction()) {
						case 0:
							CustSubscriptionRow csr =
							CustSubscriptionTable.getInstance()
							.getCustSubscription(eqr.getConversationID(), eqr.getCustomerID());
							if (csr.getStatus() == CustSubscriptionRow.ACTIVE) {
								eqr.setSendMessageInd(true);
							} else {
								eqr.setSendMessageInd(false);
							}
							break;
						case 1:
							eqr.setSendMessageInd(true);
							break;
						case 2:
							eqr.setSendMessageInd(false);
							break;
					}
				}
			} else {
				if (customer.needsEmail().booleanValue() == true) {
					eqr.setSendMessageInd(true);
				} else {
					eqr.setSendMessageInd(false);
					eqr.setStatus(3);
				}
			}
		}

		eqr.setEventID(event.getID());
		eqr.setEffectiveDate(CRMTime.getCurrentDate());

		try {
			if (this.xmlBlob != null) {
				if (!event.hasExternalXml()) {
					throw new KcXmlException("Event does not expect external XML!");
				}
				eqr.setXmlInd(true);
				eqr.insert(tm);
				EventQueueXmlRow xr = (EventQueueXmlRow)EventQueueXmlTable.getInstance()
				.createRow();
				xr.setEventQueueId(eqr.getID());
				xr.setXml(xmlBlob);
				xr.insert(tm);
			} else {
				if (event.hasExternalXml()) {
					throw new KcXmlException(
					"Event is expecting external XML!");
				} else {
					eqr.insert(tm);
				}
			}
		} catch (DBRowExistsException ex) {
			Debug.EL.println("Event exists " + eqr);
			throw new KcXmlException("Event already exists");
		}
		for (int i = 0; i < parameters.size(); i++) {
			KcXmlEventAttribute attr = (KcXmlEventAttribute)parameters.elementAt(i);
			attr.save(tm, eqr, event);
		}
	}

	public String toString() {
		// Lists the campaign name, each attribute's own string form, and then the XML blob, each
		// ending with a newline.
		StringBuffer buff = new StringBuffer("KcEventRequest( campaignName: " + eventRequest.getCampaignName() + Util.newLine);

		for (int i = 0; i < parameters.size(); i++) {
			buff.append(parameters.elementAt(i));
		}

		buff.append("xmlBlob: " + this.xmlBlob + Util.newLine);
		buff.append(")" + Util.newLine);

		return buff.toString();
	}
}
