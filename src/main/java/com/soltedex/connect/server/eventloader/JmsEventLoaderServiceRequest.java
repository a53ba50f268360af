/*
 * Processes one received JMS message as a unit of local work. The message text goes to an
 * EventLoaderHandler, and its result is wrapped in an XML document. If the handler fails, the
 * document instead holds an error response built from the exception text and the original message.
 * performWork on the service thread calls handle. handle calls sendResponseAndCommit on every
 * outcome except a save failure; that method replies through the optional producer and then, if
 * configured, acknowledges the request. Static counters shared by all instances record how many
 * messages were received and how long they took.
 */
package com.soltedex.connect.server.eventloader;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.Util;
import com.soltedex.connect.common.counter.CounterDefinitionConstants;
import com.soltedex.connect.common.counter.TimeCounters;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.net.xml.KcXmlDocument;
import com.soltedex.connect.common.net.xml.KcXmlException;
import com.soltedex.connect.common.net.xml.KcXmlInvalidCampaignException;
import com.soltedex.connect.common.net.xml.KcXmlNode;
import com.soltedex.connect.common.net.xml.KcXmlParseException;
import com.soltedex.connect.common.net.xml.KcXmlResponse;
import com.soltedex.connect.common.net.xml.KcXmlSaveException;
import com.soltedex.connect.common.net.xml.event.KcEventResponse;
import com.soltedex.connect.common.sysparam.eventloader.JMSAcknowledgeMessageAfterResponse;
import com.soltedex.connect.common.sysparam.eventloader.JMSClientAcknowledgeEnabled;
import com.soltedex.connect.server.jms.JmsMessage;
import com.soltedex.connect.server.jms.JmsMessageHandler;
import com.soltedex.connect.server.jms.JmsMessageProducer;
import com.soltedex.connect.server.service.LocalWorkServiceRequest;
import com.soltedex.connect.server.service.ServiceThread;

import javax.jms.JMSException;

public class JmsEventLoaderServiceRequest extends LocalWorkServiceRequest implements JmsMessageHandler {

	private static final long serialVersionUID = 5218549427510764328L;

	/**
	 * Shared by every request instance. The static block below registers the received-total and
	 * min/max/total processing-time counters that addTime feeds.
	 */
	private static TimeCounters msgProcessed = new TimeCounters();

	/**
	 * When null, no response is sent at all, but acknowledgement can still happen in
	 * sendResponseAndCommit.
	 */
	private JmsMessageProducer _jmp = null;
	private JmsMessage _request = null;
	/**
	 * When true, the producer is discarded after each send attempt, whether or not the send
	 * succeeded.
	 */
	private boolean _closeMessageProducer;

	static {
		msgProcessed.addCounter(CounterDefinitionConstants.EL_JMS_MESSAGE_RECEIVED_TOTALS);
		msgProcessed.addCounter(CounterDefinitionConstants.EL_JMS_MSG_PROCESS_TIME_MIN);
		msgProcessed.addCounter(CounterDefinitionConstants.EL_JMS_MSG_PROCESS_TIME_MAX);
		msgProcessed.addCounter(CounterDefinitionConstants.EL_JMS_MSG_PROCESS_TIME_TOTALS);
	}

	public JmsEventLoaderServiceRequest(JmsMessage m, JmsMessageProducer producer, boolean closeMP) {
		super("Receive JMS Messages");
		_jmp = producer;
		_request = m;
		_closeMessageProducer = closeMP;
	}

	/**
	 * Entry point from the service thread; all work runs synchronously in handle.
	 */
	public void performWork(ServiceThread thread) {
		handle();
	}

	/**
	 * startTime marks when processing began, so the timings below can separate queue wait from
	 * work.
	 */
	public void handle() {
		long startTime = CRMTime.getCurrentMillis();
		// Counted before parsing, so rejected and failed messages are included in the received
		// total.
		EventLoader.incrementMessagesReceived();
		KcXmlDocument response = new KcXmlDocument();
		try {
			EventLoaderHandler handler = new EventLoaderHandler();
			response.addChild(handler.handleRequest(this._request.getText()));
			sendResponseAndCommit(response);
		} catch (KcXmlParseException e) {
			Debug.JMS.println("Event rejected due to {0}.", new Object[]{e.getLocalizedMessage()});
			Debug.JMSV.println(e);
			response.addChild(createErrorResponse(e.getLocalizedMessage(),	_request.getText()));
			sendResponseAndCommit(response);
		} catch (KcXmlInvalidCampaignException e) {
			Debug.JMS.println("Event rejected due to {0}.", new Object[]{e.getLocalizedMessage()});
			Debug.JMSV.println(e);
			response.addChild(createErrorResponse(e.getLocalizedMessage(),	_request.getText()));
			sendResponseAndCommit(response);
		} catch (KcXmlSaveException e) {
			Debug.JMS.println(e.getLocalizedMessage());
			Debug.JMSV.println(e);
		} catch (KcXmlException e) {
			Debug.JMS.println("Event rejected due to {0}.", new Object[]{e.getLocalizedMessage()});
			Debug.JMSV.println(e);
			response.addChild(createErrorResponse(e.getLocalizedMessage(),	_request.getText()));
			sendResponseAndCommit(response);
		} catch (Exception e) {
			Debug.JMS.println("Event rejected due to {0}.", new Object[]{e.getLocalizedMessage()});
			Debug.JMSV.println(e);
			response.addChild(createErrorResponse(e.getLocalizedMessage(),	_request.getText()));
			sendResponseAndCommit(response);
		} finally {
			// Logs two durations. Example: received at 1000, processing started at 1200, finished
			// at 1250 gives 250 ms overall and 50 ms without queue wait.
			if (Debug.JMS.isEnabled()) {
				Debug.JMS.println("Processed message ({0}) ({1} ms ) / ({2} ms processing without queue wait).",
						new Object[]{_request.getJMSMessageID(),
						String.valueOf(CRMTime.getCurrentMillis() - _request.getReceiveTime()),
						Long.valueOf(CRMTime.getCurrentMillis() - startTime)});
			}
			// Runs on every path, including exceptions that escape sendResponseAndCommit, so
			// processing time is always recorded.
			msgProcessed.addTime(startTime);
		}
	}

	/**
	 * Carries both the failure text and the raw request text, so the receiver of the error can see
	 * what was rejected.
	 */
	private KcXmlResponse createErrorResponse(String description,
			String originalRequest) {
		KcEventResponse responseElement = new KcEventResponse();
		responseElement.setDescription(description);
		responseElement.setOriginalRequest(originalRequest);
		return (KcXmlResponse) responseElement;
	}

	/**
	 * Sends first, then acknowledges. A JMSException from send or discard skips the acknowledge,
	 * because it jumps straight to the outer catch.
	 */
	private void sendResponseAndCommit(KcXmlNode response) {
		try {
			if (this._jmp != null) {
				try {
					if (Debug.JMSV.isEnabled()) {
						Debug.JMSV.println("Sending response to {0}. Contents follow {1}{2}",
										new Object[]{_jmp.getDestinationName(),
										Util.newLine, 
										response});
					}
					long startMillis = CRMTime.getCurrentMillis();
					_jmp.send(response, this._request);
					if (Debug.JMSV.isEnabled()) {
						Debug.JMSV.println("Sent response to {0} ({1} ms).",
										new Object[]{_jmp.getDestinationName(),
										Long.valueOf(CRMTime.getCurrentMillis() - startMillis)});
					}
				} finally {
					// Inside finally so the producer is released even when send throws.
					if (this._closeMessageProducer) {
						long startMillis = CRMTime.getCurrentMillis();
						_jmp.discardMessageProducer();
						if (Debug.JMSV.isEnabled()) {
							Debug.JMSV.println("Closed Message Producer ({0} ms).",
											new Object[]{Long.valueOf(CRMTime.getCurrentMillis() - startMillis)});
						}
					}
				}
			}

			// Acknowledges here only when both client acknowledge and acknowledge-after-response
			// are enabled.
			if (JMSClientAcknowledgeEnabled.getInstance().getBoolean()
					&& JMSAcknowledgeMessageAfterResponse.getInstance().getBoolean()) {
				long startMillis = CRMTime.getCurrentMillis();
				this._request.acknowledge();
				if (Debug.JMSV.isEnabled())
					Debug.JMSV.println(
								"Sent acknowledge after sending message ({0}) to response queue ({1} ms).",
								new Object[]{this._request.getJMSMessageID(),
								Long.valueOf(CRMTime.getCurrentMillis() - startMillis)});
			}
		} catch (JMSException e) {
			Debug.JMS.println(e.getLocalizedMessage());
			Debug.JMSV.println(e);
			// The linked exception holds the provider-level cause behind the JMSException.
			Debug.JMSV.println(e.getLinkedException());
		}
	}

}
