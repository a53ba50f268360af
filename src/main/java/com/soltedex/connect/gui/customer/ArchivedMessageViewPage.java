/*
 * Shows an archived customer message through an opaque key. getKey registers a message's customer,
 * instance and event IDs in the session ArchivedMessageData and returns the key. A later request
 * passes that key as the "key" parameter. getMessage resolves it, loads the message once and
 * caches it in the bean's fields. The body getters return the HTML or plain text with XML special
 * characters escaped.
 */
package com.soltedex.connect.gui.customer;

import com.soltedex.connect.common.bl.customer.ArchivedMessage;
import com.soltedex.connect.common.bl.customer.CustomerMessage;

import java.io.Serializable;

import org.apache.commons.lang.StringEscapeUtils;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.web.RequestParameter;

@Name("ArchivedMessageViewPage") 
public class ArchivedMessageViewPage implements Serializable {
	
	@In(value="ArchivedMessageData", create=true)
	private ArchiveMessageData archivedMessageData;
	
	@RequestParameter("key")
	private String key;

	private ArchivedMessage message;
	
	private CustomerMessage custMessage;
	
	public String getKey(CustomerMessage msg){
		return archivedMessageData.registerMessageInfo(msg.getCustomerID(), msg.getInstanceID(), msg.getEventQueueID());
	}
	
	public ArchivedMessage getMessage() {
		// The lookup runs only while both fields are null. An unknown key leaves them null, so the
		// lookup is tried again on the next call.
		if (null == custMessage && null == message) {
			ArchiveMessageData.CustMessageInfo info = archivedMessageData.getCustMessageInfo(key);
			if (null != info) {
				custMessage = new CustomerMessage(info.getCustomerID(), info.getInstanceID(), info.getEventID());
				message = custMessage.getArchivedMessage();
			}
		}
		return message;
	}
	
	/**
	 * Returns the text with XML special characters escaped.
	 */
	private String escapeForXML(String text){
		return StringEscapeUtils.escapeXml(text);	
	}
	
	/**
	 * Loads the message through getMessage; returns null when no message is found.
	 */
	public String getHtmlBody(){
		ArchivedMessage m = getMessage();
		// A missing message and a missing HTML body both give null.
		String s = (null == m) ? null : m.getHtmlBody();
		if(null != s){
			return escapeForXML(s);				
		}
		return null;
	}
	
	/**
	 * The plain text is escaped the same way as the HTML body, and a missing message or body gives
	 * null.
	 */
	public String getPlainTextBody(){
		ArchivedMessage m = getMessage();
		String s = (null == m) ? null : m.getPlainTextBody();
		if(null != s){
			return escapeForXML(s);
		}
		return null;
	}
	
}
