package com.soltedex.connect.server.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.soltedex.connect.common.bl.admin.JmsConnectionFactoryBO;
import com.soltedex.connect.common.bl.admin.JmsDestinationBO;
import com.soltedex.connect.common.config.DeploymentConfig;
import com.soltedex.connect.common.db.JmsConnectionFactoryRow;
import com.soltedex.connect.common.db.JmsConnectionFactoryTable;
import com.soltedex.connect.common.db.JmsDestinationMappingRow;
import com.soltedex.connect.common.db.JmsDestinationMappingTable;
import com.soltedex.connect.common.db.JmsDestinationRow;
import com.soltedex.connect.common.db.JmsDestinationTable;
import com.soltedex.connect.common.net.xml.KcXmlDocument;
import com.soltedex.connect.server.test.ServerBehindLicence;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The JMS listener, as the event loader starts it, on a broker embedded in the test and reached
 * through the broker's JNDI context: it starts the connection factories of the deployment that
 * are set to start, and their consumers hand each message of an inbound queue to the processor
 * with a producer for the reply. Rows of the test: three connection factories of the current
 * deployment (status 5, starting), with their destinations and mappings.
 */
public class JmsListenerTest
{
	/**
	 * create=false makes a vm connection use the broker started below, found by the name jmstest,
	 * and never start one of its own.
	 */
	private static final String BROKER_URL = "vm://jmstest?create=false";

	private static BrokerService broker;
	private static Connection connection;
	private static Session session;
	private static JmsConnectionFactoryRow running;
	private static JmsConnectionFactoryRow missingDestination;
	private static JmsConnectionFactoryRow stopped;

	/** what the processor was given: the message, the producer, and whether it came from replyTo */
	private static final BlockingQueue<Object[]> received = new LinkedBlockingQueue<Object[]>();

	@BeforeClass
	public static void startListener() throws Exception
	{
		// the ORB that the connection factory puts in the JNDI environment needs this on Java 9+
		System.setProperty("org.glassfish.gmbal.no.multipleUpperBoundsException", "true");
		ServerBehindLicence.start();
		broker = new BrokerService();
		broker.setBrokerName("jmstest");
		// Held in memory without JMX, so the broker leaves no files or MBeans behind.
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.start();
		connection = new ActiveMQConnectionFactory(BROKER_URL).createConnection();
		connection.start();
		// The test's own connection, to send requests and read replies; not transacted, so sends
		// go out at once.
		session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);

		// The dynamicQueues/ prefix lets ActiveMQ's JNDI context create the queue on lookup; the
		// queue itself is named without it.
		running = factory("dynamicQueues/kc.test.in", "dynamicQueues/kc.test.out");
		// Without that prefix the lookup fails, so this factory ends stopped.
		missingDestination = factory("kc.no.such.queue", null);
		stopped = factory("dynamicQueues/kc.stop.in", null);
		// Started after the rows, so the listener finds all three factories at status 5.
		new JmsListener(new JmsProcessor()
		{
			public void handleNewMessage(JmsMessage msg, JmsMessageProducer producer, boolean isReplyTo)
			{
				// Recorded before the reply, so a failing send still shows what arrived.
				received.add(new Object[] { msg, producer, Boolean.valueOf(isReplyTo) });
				// answers as the event loader does: a producer made for the replyTo goes after it
				try
				{
					producer.send(new KcXmlDocument(), msg);
					if (isReplyTo)
						producer.discardMessageProducer();
				}
				catch (JMSException ex)
				{
					throw new IllegalStateException(ex);
				}
			}
		}, "Test");
	}

	@AfterClass
	public static void stopBroker() throws Exception
	{
		stop(running);
		connection.close();
		broker.stop();
	}

	@Test
	public void messageReachesConsumerAndReplyGoesToOutboundQueue() throws Exception
	{
		// A factory that has started reports status 1.
		assertEquals(1, status(running));
		TextMessage request = session.createTextMessage("<event/>");
		session.createProducer(session.createQueue("kc.test.in")).send(request);

		Object[] got = received.poll(30, TimeUnit.SECONDS);
		assertNotNull(got);
		assertEquals("<event/>", ((JmsMessage) got[0]).getText());
		assertEquals("kc.test.out", ((JmsMessageProducer) got[1]).getDestinationName());
		// No replyTo, so the producer is for the mapping's outbound queue.
		assertFalse((Boolean) got[2]);
		Message reply = session.createConsumer(session.createQueue("kc.test.out")).receive(30000);
		assertNotNull(reply);
		// With no correlation ID of its own, the request's message ID becomes the reply's
		// correlation ID.
		assertEquals(request.getJMSMessageID(), reply.getJMSCorrelationID());
		// The reply is the empty KcXmlDocument as text, which holds kanaRoot.
		assertTrue(((TextMessage) reply).getText().contains("kanaRoot"));
	}

	@Test
	public void replyGoesToTheReplyToQueueOfTheMessage() throws Exception
	{
		Queue replyTo = session.createQueue("kc.test.replies");
		TextMessage request = session.createTextMessage("<event/>");
		request.setJMSReplyTo(replyTo);
		request.setJMSCorrelationID("order-17");
		session.createProducer(session.createQueue("kc.test.in")).send(request);

		Object[] got = received.poll(30, TimeUnit.SECONDS);
		assertNotNull(got);
		assertEquals("kc.test.replies", ((JmsMessageProducer) got[1]).getDestinationName());
		assertTrue((Boolean) got[2]);
		Message reply = session.createConsumer(replyTo).receive(30000);
		assertNotNull(reply);
		// A correlation ID on the request is carried to the reply instead.
		assertEquals("order-17", reply.getJMSCorrelationID());
	}

	@Test
	public void factoryWhoseDestinationIsNotFoundIsStopped() throws Exception
	{
		assertEquals(0, status(missingDestination));
	}

	/**
	 * Status 10 (stopping) stops the factory's connections within the check interval, and the
	 * factory sets itself stopped (0).
	 */
	@Test
	public void stoppingFactoryClosesItsConsumers() throws Exception
	{
		ActiveMQQueue queue = new ActiveMQQueue("kc.stop.in");
		// The listener's one consumer on the queue of the stopped factory.
		assertEquals(1, broker.getDestination(queue).getConsumers().size());
		stop(stopped);

		assertEquals(0, status(stopped));
		assertEquals(0, broker.getDestination(queue).getConsumers().size());
	}

	/**
	 * A connection whose link to the broker is lost, as the provider reports it to the
	 * connection's exception listener, reconnects every consumer that depends on it: afterwards
	 * a message on each of its two inbound queues reaches the processor.
	 */
	@Test
	public void lostConnectionReconnectsEachOfItsConsumers() throws Exception
	{
		// No destinations, so the listener starts no consumer for this factory; the test adds its
		// own.
		JmsConnectionFactoryRow row = factory(null, null);
		JmsConnection conn = receiverConnection(row);
		final Set<String> texts = Collections.synchronizedSet(new HashSet<String>());
		List<String> queues = Arrays.asList("kc.lost.a", "kc.lost.b");
		for (String queue : queues)
		{
			JmsMessageConsumer consumer = new JmsMessageConsumer(conn, new JmsDestination(session.createQueue(queue)));
			consumer.setJmsProcessor(new JmsProcessor()
			{
				public void handleNewMessage(JmsMessage msg, JmsMessageProducer producer, boolean isReplyTo)
				{
					texts.add(msg.getText());
				}
			});
			consumer.startConnection();
		}

		// Reported as the provider does it when the link is lost.
		conn.onException(new JMSException("broker connection lost"));

		// Sent only after the reconnect, so their arrival proves the new consumers.
		for (String queue : queues)
			session.createProducer(session.createQueue(queue)).send(session.createTextMessage(queue));
		long end = System.currentTimeMillis() + 30000;
		while (texts.size() < queues.size() && System.currentTimeMillis() < end)
			Thread.sleep(500);
		// Stopped before the assertion, so a failure still cleans up.
		conn.stop();
		stop(row);
		assertEquals(new HashSet<String>(queues), texts);
	}

	/**
	 * A message with a replyTo gives its consumer a producer for the reply on the consumer's
	 * connection. A connection lost while that reply is pending resets the producer too, so the
	 * reply still reaches the replyTo queue afterwards.
	 */
	@Test
	public void lostConnectionResetsPendingReplyProducer() throws Exception
	{
		JmsConnectionFactoryRow row = factory(null, null);
		JmsConnection conn = receiverConnection(row);
		final BlockingQueue<Object[]> pending = new LinkedBlockingQueue<Object[]>();
		Queue requests = session.createQueue("kc.lost.requests");
		JmsMessageConsumer consumer = new JmsMessageConsumer(conn, new JmsDestination(requests));
		consumer.setJmsProcessor(new JmsProcessor()
		{
			public void handleNewMessage(JmsMessage msg, JmsMessageProducer producer, boolean isReplyTo)
			{
				pending.add(new Object[] { msg, producer });
			}
		});
		consumer.startConnection();
		Queue replyTo = session.createQueue("kc.lost.replies");
		TextMessage request = session.createTextMessage("<event/>");
		request.setJMSReplyTo(replyTo);
		session.createProducer(requests).send(request);
		Object[] got = pending.poll(30, TimeUnit.SECONDS);
		assertNotNull(got);

		// The link is lost after the producer was handed over but before the reply is sent.
		conn.onException(new JMSException("broker connection lost"));

		JmsMessageProducer producer = (JmsMessageProducer) got[1];
		producer.send(new KcXmlDocument(), (JmsMessage) got[0]);
		// Discarded after the send, as the listener's processor does with a producer made for a
		// replyTo.
		producer.discardMessageProducer();
		Message reply = session.createConsumer(replyTo).receive(30000);
		conn.stop();
		stop(row);
		assertNotNull(reply);
		assertEquals(request.getJMSMessageID(), reply.getJMSCorrelationID());
	}

	/**
	 * A receiving connection on a factory of the row, as the listener makes one for an inbound
	 * destination.
	 */
	private static JmsConnection receiverConnection(JmsConnectionFactoryRow row) throws Exception
	{
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, row.getJndiContextFactory());
		env.put(Context.PROVIDER_URL, row.getJndiProviderUrl());
		JmsConnectionFactory cf = new JmsConnectionFactory(new InitialContext(env), new JmsConnectionFactoryBO(row), null);
		// Named only and never stored.
		JmsDestinationRow dest = (JmsDestinationRow) JmsDestinationTable.getInstance().createRow();
		dest.setName("kc.lost");
		return new JmsConnection(cf, new JmsDestinationBO(dest), JmsConnection.RECEIVER);
	}

	/**
	 * A connection factory of ActiveMQ's JNDI context, starting, with an inbound destination and,
	 * when named, an outbound one (with no destinations when none is named).
	 */
	private static JmsConnectionFactoryRow factory(String in, String out)
	{
		JmsConnectionFactoryRow cf = (JmsConnectionFactoryRow) JmsConnectionFactoryTable.getInstance().createRow();
		cf.setName("ConnectionFactory");
		cf.setJndiContextFactory("org.apache.activemq.jndi.ActiveMQInitialContextFactory");
		cf.setJndiProviderUrl(BROKER_URL);
		cf.setDeploymentId(DeploymentConfig.getCurrent().getId());
		// Status 5, starting, makes the listener start the factory.
		cf.setStatus(5);
		cf.update();
		if (in == null)
			return cf;
		JmsDestinationMappingRow mapping = (JmsDestinationMappingRow) JmsDestinationMappingTable.getInstance().createRow();
		mapping.setInboundDestinationId(destination(cf, in, JmsDestinationRow.ROLE_CONSUMER));
		// 0 stands for no outbound destination.
		mapping.setOutboundDestinationId(out == null ? 0 : destination(cf, out, JmsDestinationRow.ROLE_PRODUCER));
		mapping.update();
		return cf;
	}

	private static long destination(JmsConnectionFactoryRow cf, String name, int role)
	{
		JmsDestinationRow dest = (JmsDestinationRow) JmsDestinationTable.getInstance().createRow();
		dest.setName(name);
		dest.setRole(role);
		dest.setConnectionFactoryId(cf.getID());
		dest.update();
		return dest.getID();
	}

	/**
	 * Asks the factory to stop, as the administration pages do, and waits until it has.
	 */
	private static void stop(JmsConnectionFactoryRow cf) throws InterruptedException
	{
		cf.setStatus(10);
		cf.update();
		// Waits up to 30 seconds and returns anyway on timeout.
		long end = System.currentTimeMillis() + 30000;
		while (status(cf) != 0 && System.currentTimeMillis() < end)
			Thread.sleep(500);
	}

	private static int status(JmsConnectionFactoryRow cf)
	{
		// Read from the table each time, since the listener writes the status there, not into this
		// object.
		return ((JmsConnectionFactoryRow) JmsConnectionFactoryTable.getInstance().getRow(cf.getID())).getStatus();
	}
}
