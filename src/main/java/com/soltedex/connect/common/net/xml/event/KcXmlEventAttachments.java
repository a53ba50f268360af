/*
 * Collects every EventAttachment element under an EventAttachments element in document order, then
 * saves them in that order for one event queue row. getElementsByTagName searches all descendants,
 * not only direct children.
 */
package com.soltedex.connect.common.net.xml.event;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.db.EventQueueRow;
import com.soltedex.connect.common.db.EventRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.net.xml.KcXmlException;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class corresponds to the <EventAttachments> element in the xml file, It
 * holds a list of KcXmlEventAttachment objects.
 */
final class KcXmlEventAttachments extends CRMObject {
	public static final String XML_EVENT_ATTACHMENT = "EventAttachment";

	private List<KcXmlEventAttachment> attachments;
	private KcEventRequest eventRequest;

	KcXmlEventAttachments(Element element, KcEventRequest eventRequest) throws KcXmlException {
		attachments = new ArrayList<KcXmlEventAttachment>();
		this.eventRequest = eventRequest;

		if (element != null) {
			NodeList attachmentNodes = element.getElementsByTagName(
				XML_EVENT_ATTACHMENT);
			if (attachmentNodes != null) {
				for (int i = 0; i < attachmentNodes.getLength(); i++) {
					Node attachmentNode = attachmentNodes.item(i);
                    // This check keeps the cast safe for any node in the list that is not an
                    // element.
                    if (attachmentNode instanceof Element) {
                        attachments.add(new KcXmlEventAttachment((Element) attachmentNode, eventRequest));
                    }
				}
			}
		}
	}

	public void save(TransactionManager tm, EventQueueRow eqr, EventRow event) throws KcXmlException {
		for (int i = 0; i < attachments.size(); i++) {
			KcXmlEventAttachment attachment = attachments.get(i);
			// Positions are reassigned on every save call, starting at 1, so a list of three
			// attachments yields positions 1, 2 and 3.
			attachment.setPosition(i + 1);
			attachment.save(tm, eqr, event);
		}
	}
}
