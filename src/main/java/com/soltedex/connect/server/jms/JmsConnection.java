package com.soltedex.connect.server.jms;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.Util;
import com.solritra.common.logging.Log;
import com.soltedex.connect.common.bl.admin.JmsDestinationBO;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.eventloader.JMSClientAcknowledgeEnabled;

import java.util.ArrayList;
import java.util.List;

import javax.jms.Connection;
import javax.jms.ConnectionMetaData;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.Session;

/**
 * Wraps one JMS connection for a single destination and role, and re-creates it from onException
 * when the provider reports a failure.
 */
public class JmsConnection extends CRMObject implements ExceptionListener {
	private static final int RECONNECT_INTERVAL = 60 * 1000;

	static final int RECEIVER = 0;

	static final int SENDER = 1;

	/*
	 * Private attributes
	 */

	static final String CLIENT_ID_PREFIX = "KC-";
	static int count = 0;
	
	private JmsConnectionFactory _cf = null;

	private String _name = null;

	private Connection _connection = null;

	private boolean _running = false;

	private List _dependents = null;
	
	private String _username = null;

	private String _password = null;

	private String _destinationName = null;

	private int _role = RECEIVER;

	/*
	 * Methods implementations
	 */
	JmsConnection(JmsConnectionFactory cf, JmsDestinationBO destBo, int role) throws JMSException {
		_cf = cf;
		_username = destBo.getUsername();
		_password = destBo.getPassword();
		_destinationName = Debug.stripDebug(destBo.getName());
		_dependents = new ArrayList();
		_role = role;
	}

	private void init() throws JMSException {
		Debug.JMSV.println("Creating JmsConnection on destination {0}.", new Object[] { _destinationName });
		if (_cf != null) {
			_connection = _cf.createConnection(_username, _password);
			// Failures while naming or registering the listener are logged only; the created
			// connection is kept and init still returns normally.
			try {
				StringBuffer sb = new StringBuffer(CLIENT_ID_PREFIX);
				sb.append(Debug.stripDebug(_cf.getConnectionFactoryName()));
				sb.append('-').append(_destinationName);
				// The shared counter keeps names unique across connections, e.g. "KC-CF1-Q1-3" for
				// the third connection; stop decrements it.
				sb.append('-').append(++count);
				_name = sb.toString();
				
				if (Debug.JMSV.isEnabled())
					Debug.JMSV.println("JMSConnection client id from JNDI: " + _connection.getClientID());
				
				// Listen for connection failures so the connection can be re-established.
				_connection.setExceptionListener(this);
			} catch (JMSException e) {
				Debug.JMS.println("Failed to initialize JmsConnection: {0}.", new Object[] { e.getLocalizedMessage() });
				Debug.JMSV.println(e);
				Debug.JMSV.println(e.getLinkedException());
			}
			Debug.JMSV.println("Created JmsConnection on destination {0}.",
					new Object[] { _destinationName });
		} else {
			throw new JMSException("Failed to create connection: no connection factory found.");
		}
	}

	public JmsSession createSession() throws JMSException {
		// The system parameter decides whether messages need an explicit acknowledge call or are
		// acknowledged automatically.
		if (JMSClientAcknowledgeEnabled.getInstance().getBoolean())
			return createSession(false, Session.CLIENT_ACKNOWLEDGE);
		else
			return createSession(false, Session.AUTO_ACKNOWLEDGE);
		
	}

	public JmsSession createSession(boolean transacted, int ackMode) throws JMSException {
		// Creates the underlying connection on first use; the connection is not started here.
		if (_connection == null)
			init();
		return new JmsSession(_connection.createSession(transacted, ackMode));
	}

	public synchronized void start() throws JMSException {
		// Initialize when the connection has not been created yet.
		if (_connection == null)
			init();
		if (!_running) {
			_connection.start();
			_running = true;
		}
	}

	public synchronized void stop() throws JMSException {
		if (_running) {
			try {
				// The listener is cleared before closing so the close itself cannot re-enter
				// onException.
				_connection.setExceptionListener(null);
				_connection.close();
			} catch (JMSException e) {
				Debug.JMSV.println(e);
			} finally {
				_connection = null;
				_running = false;
				--count;
			}
		}
	}

	public boolean isRunning() {
		return _running;
	}

	public String getName() {
		return _name;
	}

	public void onException(JMSException exception) {
		// We're here because the communication with the JMS server has broken
		// down.
		// Try to reconnect.
		Log.println(Debug.JMS.getComponent(), "Connection ({0}) lost: {1}", new Object[] { getName(),
				exception.getLocalizedMessage() });
		Debug.JMS.println(exception);
		Debug.JMSV.println(exception.getLinkedException());

		// Stop the current connection.
		try {
			// Stopping first clears _connection and _running, so the loop below runs and init
			// builds a fresh connection.
			stop();
		} catch (JMSException e) {
		}

		// Retries until start succeeds or the owning factory has been stopped, sleeping
		// RECONNECT_INTERVAL (60000 ms, logged as 60 seconds) after each failed attempt.
		while (_running == false && !_cf.hasBeenStopped()) {
			try {
				Debug.JMS.println("Reconnecting to {0}.", new Object[] { _destinationName });
				// Create a new JMS connection.
				init();
				// Use each dependent to create a new session and consumer (for
				// inbound messages)
				// or producer (for outbound messages).
				for (int i = 0, n = _dependents.size(); i < n; i++) {
					// A receiving connection also holds the temporary reply producers of its consumers.
					switch (_dependents.get(0) instanceof JmsMessageConsumer ? RECEIVER : SENDER) {
					case RECEIVER:
						// Each dependent is taken from the head before resetConnection adds it back
						// at the tail, so each of the n is reset once.
						JmsMessageConsumer c = (JmsMessageConsumer) _dependents.remove(0);
						c.resetConnection(this);
						c.startConnection();
						// Notify the consumer of the lost connection when the provider is IBM WebSphere MQ.
						ConnectionMetaData metadata = _connection.getMetaData();
						// Only a provider name equal to "IBM WebSphere MQ" triggers the extra
						// lost-connection notice to the consumer.
						if(metadata.getJMSProviderName().equals("IBM WebSphere MQ")){
							c.notifyLostConnection();
						}
						break;
					case SENDER:
						JmsMessageProducer p = (JmsMessageProducer) _dependents.remove(0);
						p.resetConnection(this);
						break;
					}
				}
				// Start the new connection.
				start();
				Debug.JMS.println("Reconnected to {0}.", new Object[] { _destinationName });
			} catch (JMSException e) {
				Debug.JMS.println("Failed to reconnect to {0}. Retry in {1} seconds.", new Object[] {
						_destinationName, String.valueOf(RECONNECT_INTERVAL / 1000) });
				Util.sleepMs(RECONNECT_INTERVAL);
			}
		}
	}

	public int getRole() {
		return _role;
	}

	public void addConsumer(JmsMessageConsumer consumer) {
		if (_dependents != null)
			_dependents.add(consumer);
	}

	public void addProducer(JmsMessageProducer producer) {
		if (_dependents != null)
			_dependents.add(producer);
	}

	public boolean removeProducer(JmsMessageProducer producer) {
		if (_dependents != null)
			return _dependents.remove(producer);
		return false;
	}

	public List getDependents() {
		return _dependents;
	}

	public String toString() {
		return _name;
	}
}
