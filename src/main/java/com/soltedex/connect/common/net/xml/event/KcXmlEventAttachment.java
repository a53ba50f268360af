/*
 * Holds one EventAttachment element's name, content and flags, and on save writes an event queue
 * attachment row for a given queue row. Content comes either from a url attribute or from base64
 * text in the element body; any other encoding leaves the content null. Saving hands the bytes to
 * KcFilePersistor and keeps them in the row only when no file name comes back. The position is set
 * through setPosition before save, as the owning list does.
 */
package com.soltedex.connect.common.net.xml.event;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.db.DBRowExistsException;
import com.soltedex.connect.common.db.EventQueueAttachmentRow;
import com.soltedex.connect.common.db.EventQueueAttachmentTable;
import com.soltedex.connect.common.db.EventQueueRow;
import com.soltedex.connect.common.db.EventRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.net.smtp.CanonicalizedEmail;
import com.soltedex.connect.common.net.xml.KcXmlException;

import org.w3c.dom.Element;

/**
 * Class corresponds to EventAttachment element in xml These attachments are
 * stored in EVENT_QUEUE_ATTACHMENT table.
 */
final class KcXmlEventAttachment extends CRMObject {
	public static final String XML_EVENT_ATTACHMENT_NAME_ATTR = "Name";
	public static final String XML_EVENT_ATTACHMENT_ENCODING_ATTR = "Encoding";
	public static final String XML_EVENT_ATTACHMENT_PURGE_ATTR = "Purge";
	public static final String XML_EVENT_ATTACHMENT_ENCRYPTED_ATTR = "encrypted";
	public static final String XML_EVENT_ATTACHMENT_CONTENT_TYPE_ATTR = "contentType";
	public static final String XML_EVENT_ATTACHMENT_URL_ATTR = "url";

	public static final String BASE64_ENCODING = "base64";

	private KcEventRequest eventRequest;
	private String attachmentName;
	private String contentUrl;
	private String contentType;
	private byte[] content;
	private int position;
	private boolean purgeRequested;
	private boolean isEncrypted;

	public KcXmlEventAttachment(Element element, KcEventRequest eventRequest) throws KcXmlException {
		this.eventRequest = eventRequest;
		if (element != null) {
			attachmentName = element.getAttribute(XML_EVENT_ATTACHMENT_NAME_ATTR);

			// getAttribute returns an empty string for an absent attribute, so this rejects a
			// missing Name; the name is not trimmed.
			if (attachmentName == null || attachmentName.length() == 0) {
				throw new KcXmlException("Missing attachment name");
			}

			contentUrl = element.getAttribute(XML_EVENT_ATTACHMENT_URL_ATTR);
			// A non-empty url takes precedence, and the element body is then not decoded.
			if (contentUrl == null || contentUrl.length() == 0) {
				String encoding = element.getAttribute(XML_EVENT_ATTACHMENT_ENCODING_ATTR);
				if (encoding != null && encoding.equalsIgnoreCase(BASE64_ENCODING)) {
					String encodedContent = element.getTextContent();
					content = CanonicalizedEmail.Base64Decoder.decode(encodedContent);
				}
			} else {
				// trim surrounding whitespace
				contentUrl = contentUrl.trim();
			}
			contentType = element.getAttribute(XML_EVENT_ATTACHMENT_CONTENT_TYPE_ATTR);
			String purge = element.getAttribute(
				XML_EVENT_ATTACHMENT_PURGE_ATTR);
			// Purge accepts yes or y in any case, and encrypted also accepts true. Any other
			// value, including an absent attribute, gives false.
			purgeRequested = purge.equalsIgnoreCase("yes") || purge.equalsIgnoreCase("y");
			String encrypted = element.getAttribute(
				XML_EVENT_ATTACHMENT_ENCRYPTED_ATTR);
			isEncrypted = "yes".equalsIgnoreCase(encrypted) || "true".equalsIgnoreCase(encrypted) || "y".equalsIgnoreCase(encrypted);
		}
	}

	public void setPosition(int pos) {
		position = pos;
	}

	public void save(TransactionManager tm, EventQueueRow eventQueue, EventRow event) throws KcXmlException {
		// The attachment is skipped when it has neither a non-blank url nor decoded bytes, for
		// example a Name-only element with no Encoding.
		if (contentUrl == null || contentUrl.trim().length() == 0) {
			if (content == null || content.length == 0) {
				// there is nothing to insert
				return;
			}
		}

		EventQueueAttachmentRow attachment = (EventQueueAttachmentRow)EventQueueAttachmentTable.getInstance().createRow();
		attachment.setEventQueueID(eventQueue.getID());
		attachment.setAttachmentName(attachmentName);

		String networkFileName = null;
		// write the attachment content to file
		networkFileName = KcFilePersistor.save(attachment.getEventQueueAttachmentId(), eventRequest, attachmentName, content);
		attachment.setContentUrl(contentUrl);
		attachment.setContentType(contentType);
		// only store the attachment in the database if
		// it can not be stored in the file system
		attachment.setAttachmentContent(networkFileName == null ? content : null);
		attachment.setFilename(networkFileName);
		attachment.setPurgeRequested(purgeRequested);
		attachment.setPosition(position);
		attachment.setEncrypted(isEncrypted);

		try {
			// An existing row is only logged, so a duplicate attachment does not fail the event
			// save.
			attachment.insert(tm);
		} catch (DBRowExistsException ex) {
			Debug.EL.println(ex);
		}
	}
}
