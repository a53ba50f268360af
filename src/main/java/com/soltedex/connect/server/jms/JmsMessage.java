/*
 * Wraps a received JMS message along with its receive time. The getters turn JMS exceptions into
 * null or "unknown" instead of throwing; only acknowledge passes them on.
 */
package com.soltedex.connect.server.jms;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.lib.Debug;

import java.util.Date;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;

public class JmsMessage extends CRMObject {

	/*
	 * Private attributes
	 */

	private Message _message = null;

	/**
	 * Milliseconds since the epoch, as Date.getTime gives them; this stays 0 until a setter is
	 * called.
	 */
	private long _receiveDate = 0;

	/*
	 * Methods implementation
	 */

	JmsMessage(Message msg) {
		_message = msg;
	}

	public void setReceiveTime(Date date) {
		_receiveDate = date.getTime();
	}

	public void setReceiveTime(long date) {
		_receiveDate = date;
	}

	Message getMessage() {
		return _message;
	}

	public long getReceiveTime() {
		return _receiveDate;
	}

	/**
	 * Returns null for any message that is not a TextMessage, and when reading the body fails.
	 */
	public String getText() {
		String text = null;
		if (_message instanceof TextMessage) {
			TextMessage tm = (TextMessage) _message;
			try {
				text = tm.getText();
			} catch (JMSException e) {
				Debug.JMS.println("Failed to get text from JMS message ({0}): {1}.", new Object[] {
						getJMSMessageID(), e.getLocalizedMessage() });
				Debug.JMSV.println(e);
				text = null;
			}
		}

		return text;
	}

	public String getJMSMessageID() {
		String msgId = null;
		try {
			// A null message and a failed read both give the literal "unknown".
			msgId = (_message != null) ? _message.getJMSMessageID() : "unknown";
		} catch (JMSException e) {
			msgId = "unknown";
		}
		return msgId;
	}

	public String getCalculatedJMSCorrelationID() {
		String corId = null;
		try {
			corId = (_message != null) ? _message.getJMSCorrelationID() : null;
			// An empty correlation ID counts as absent. For example, correlation "" with message
			// ID "ID:42" returns "ID:42"; if either read throws, the result is null.
			if (corId == null || corId.length() == 0) {
				// If the message does not have a correlation ID, then KC should
				// use
				// the message ID as the correlation ID.
				String msgId = null;
				try {
					msgId = (_message != null) ? _message.getJMSMessageID() : null;
				} catch (JMSException e) {
				}
				corId = msgId;
			}
		} catch (JMSException e) {
		}
		return corId;
	}

	/**
	 * Per JMS, this takes effect only in CLIENT_ACKNOWLEDGE sessions, which
	 * JmsConnection.createSession picks when its system parameter is on.
	 */
	public void acknowledge() throws JMSException {
		_message.acknowledge();
	}
}
