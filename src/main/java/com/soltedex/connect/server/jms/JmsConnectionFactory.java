package com.soltedex.connect.server.jms;

import com.solritra.common.lib.Util;
import com.solritra.common.logging.Errors;
import com.solritra.common.logging.Log;
import com.soltedex.connect.common.bl.admin.JmsConnectionFactoryBO;
import com.soltedex.connect.common.bl.admin.JmsDestinationBO;
import com.soltedex.connect.common.bl.admin.JmsDestinationMappingBO;
import com.soltedex.connect.common.bl.admin.JmsDestinationMappingBOList;
import com.soltedex.connect.common.db.JmsConnectionFactoryTable;
import com.soltedex.connect.common.db.MasterDataRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.lib.CRMThread;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.naming.Context;
import javax.naming.NamingException;

import org.omg.CORBA.ORB;

/**
 * Owns every inbound and outbound connection created from one JNDI connection factory and shuts
 * them down when its table row is set to stopping.
 */
public class JmsConnectionFactory extends CRMThread {
	/*
	 * Private attributes
	 */

	private JmsConnectionFactoryBO _cfBo = null;

	private ConnectionFactory _cf = null;

	private List _connections = null;

	private Context _jndiContext = null;

	private JmsProcessor _processor = null;

	private Boolean _stopping = new Boolean(false);

	/*
	 * Implementation of methods
	 */

	JmsConnectionFactory(Context ctx, JmsConnectionFactoryBO cfBo, JmsProcessor processor)
			throws JMSException, NamingException {
		_processor = processor;
		_jndiContext = ctx;

		_cfBo = cfBo;
		_connections = new ArrayList();

		// Places a CORBA ORB in the JNDI environment before any lookup is made through this
		// context.
		ctx.addToEnvironment("java.naming.corba.orb", ORB.init((String[]) null, null));

		try {
			// Look up the JMS connection factory.
			String name = Debug.stripDebug(_cfBo.getName(), _cfBo.getID());
			Debug.JMSV.println("Looking up CF {0}.", new Object[] { name });
			_cf = (ConnectionFactory) _jndiContext.lookup(name);
			Debug.JMSV.println("Looked up CF {0}.", new Object[] { name });
		} catch (NamingException e) {
			String errMsg = MessageFormat.format(
					"Failed to look up the connection factory ({0}). JNDI Provider URL: {1}; Initial Context Factory: {2}",
					new Object[] { _cfBo.getName(), cfBo.getJndiProviderUrl(), cfBo.getJndiContextFactory() });
			Log.println(Debug.JMS.getComponent(), errMsg);
			Debug.JMSV.println(e);
			throw e;
		}

		// Initialize the environment.
		init();

		// Start the status checker.
		(new StatusChecker()).start();
	}

	/**
	 * Reconnect loops in JmsConnection check this flag to give up once the factory is stopping.
	 */
	public synchronized boolean hasBeenStopped() {
		return _stopping;
	}

	public void execute() {
	}

	/**
	 * Initializes the environment required for JMS messaging.
	 */
	private void init() throws JMSException, NamingException {
		// Prepare for outbound messages if outbound destinations have been
		// defined.
		JmsDestinationMappingBOList dmbol = _cfBo.getDestinationMappings();
		int i = 0;
		// The index only advances after a mapping is fully started, and any failure stops all
		// connections and rethrows, so the factory fails as a whole.
		while (i < dmbol.size()) {
			JmsDestinationMappingBO dmbo = (JmsDestinationMappingBO) dmbol.elementAt(i);
			JmsDestinationBO inBo = dmbo.getInboundDestination();
			JmsDestinationBO outBo = dmbo.getOutboundDestination();

			// Look up the destinations.
			JmsDestination inDest = null;
			JmsDestination outDest = null;
			String name = null;

			// Set up an inbound connection and create a consumer for inbound
			// messages.
			JmsMessageConsumer jmc = null;

			try {
				Debug.JMSV.println("Looking up destination {0}.", new Object[] { inBo.getName() });
				name = Debug.stripDebug(inBo.getName(), inBo.getID());
				inDest = new JmsDestination((Destination) _jndiContext.lookup(name));
				Debug.JMSV.println("Looked up destination {0}.", new Object[] { inBo.getName() });

				// Each mapping gets its own receiver connection, plus a separate sender connection
				// when an outbound destination exists; replies go out through the producer
				// attached to the consumer.
				JmsConnection conn1 = new JmsConnection(this, inBo, JmsConnection.RECEIVER);
				// Add the consumer to the connection so it can be used to
				// create a new consumer
				// when the connection is re-established.
				jmc = new JmsMessageConsumer(conn1, inDest);
				// Pass the JMS message processor to the JMS message consumer so
				// that the consumer can submit messages
				// retrieved from the destination to it for processing.
				jmc.setJmsProcessor(_processor);
				_connections.add(conn1);

				if (outBo != null) {
					// Set up an outbound connection and create a producer for
					// outbound messages.
					Debug.JMSV.println("Looking up destination {0}.", new Object[] { outBo.getName() });
					name = Debug.stripDebug(outBo.getName(), outBo.getID());
					outDest = new JmsDestination((Destination) _jndiContext.lookup(name));
					Debug.JMSV.println("Looked up destination {0}.", new Object[] { outBo.getName() });

					JmsConnection conn2 = new JmsConnection(this, outBo, JmsConnection.SENDER);
					JmsMessageProducer jmp = new JmsMessageProducer(conn2, outDest);
					jmc.setMessageProducer(jmp);

					_connections.add(conn2);
				}

				// Start the connections.
				startConnections();
				// Start the consumer.
				jmc.startConnection();

				++i;
			} catch (NamingException e) {
				Debug.JMSV.println(e);
				Log.println(Debug.JMS.getComponent(),
						"Failed to lookup inbound/outbound destination {0}/{1}. Shutting down {2}.", new Object[] {
								inBo.getName(), outBo != null ? outBo.getName() : "", getConnectionFactoryName() });
				stopConnections();
				if (jmc != null) {
					jmc.stopConnection();
				}
				throw e;
			} catch (JMSException e) {
				Debug.JMSV.println(e);
				Debug.JMSV.println(e.getLinkedException());
				Log
						.println(
								Debug.JMS.getComponent(),
								"Failed to initialize JMS environment for inbound/outbound destination {0}/{1}. Shutting down {2}.",
								new Object[] { inBo.getName(), outBo != null ? outBo.getName() : "",
										getConnectionFactoryName() });
				stopConnections();
				if (jmc != null) {
					jmc.stopConnection();
				}
				throw e;
			}
		}
	}

	public Connection createConnection(String username, String password) throws JMSException {
		Connection c = null;
		try {
			if (username == null) {
				c = _cf.createConnection();
			} else {
				// A null password is sent as an empty string whenever a username is given.
				c = _cf.createConnection(username, (password != null) ? password : "");
			}
		} catch (UnsatisfiedLinkError e) {
			String errMsg = MessageFormat.format("Failed to create connection: {0}", e.getLocalizedMessage());
			throw new JMSException(errMsg);
		}
		return c;
	}

	public synchronized void startConnections() throws JMSException {
		JmsConnection conn = null;
		for (int i = 0; i < _connections.size(); i++) {
			conn = (JmsConnection) _connections.get(i);
			Debug.JMSV.println("Starting connection {0}.", new Object[] { conn.getName() });
			conn.start();
			Debug.JMSV.println("Started connection {0}.", new Object[] { conn.getName() });
		}
	}

	public synchronized void stopConnections() throws JMSException {
		JmsConnection conn = null;
		for (int i = 0; i < _connections.size(); i++) {
			conn = (JmsConnection) _connections.get(i);
			Debug.JMSV.println("Stopping connection {0}.", new Object[] { conn.getName() });
			conn.stop();
			Debug.JMSV.println("Stopped connection {0}.", new Object[] { conn.getName() });
		}
	}

	/**
	 * Gets the JNDI context associated with the connection factory.
	 * 
	 * @return The naming context associated with the connection factory.
	 */
	public Context getContext() {
		return _jndiContext;
	}

	public String getConnectionFactoryName() {
		return ((_cfBo != null) ? _cfBo.getName() : null);
	}

	/*
	 * Inner classes
	 */

	// Background thread to check if the connection factory needs to be shut
	// down.
	private class StatusChecker extends CRMThread {
		public void execute() {
			while (!hasBeenStopped()) {
				Util.sleepMs(JmsListener.UPDATE_CHECK_INTERVAL);

				// Polls the table every UPDATE_CHECK_INTERVAL; status 10 stops all connections,
				// writes back 0, then sets the flag that ends this loop.
				MasterDataRow row = JmsConnectionFactoryTable.getInstance().getRow(_cfBo.getID());
				
				// ACD stopped or we were asked to stop (status 10 = stopping).
				if (row.getStatus() == JmsConnectionFactoryBO.STATUS_STOPPING) {
					try {
						stopConnections();

						// Update the status of the ACD (0 = stopped).
						row.setStatus(JmsConnectionFactoryBO.STATUS_STOPPED);
						row.update();

						// If stopping fails, the status stays 10 and the same stop is retried on
						// the next poll.
						synchronized (_stopping) {
							_stopping = true;
						}
					} catch (JMSException e) {
						String errMsg = MessageFormat.format(
								"Failed to stop connection factory ({0}). Retry in {1} seconds.", new Object[] {
										row.getName(), new Integer(JmsListener.UPDATE_CHECK_INTERVAL / 1000) });
						Errors.println(Debug.JMS.getComponent(), errMsg);
						Debug.JMSV.println(e);
						Debug.JMSV.println(e.getLinkedException());
					}
				}
			}

			Log.println(Debug.JMS.getComponent(), "Connection factory ({0}) stopped.", new Object[] { _cfBo
					.getName() });
		}
	}
}
