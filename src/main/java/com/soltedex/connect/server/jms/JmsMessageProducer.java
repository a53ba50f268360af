/*
 * Sends messages to one fixed outbound destination through its own session on a JmsConnection.
 * resetConnection registers with the connection, opens a session and creates the MessageProducer;
 * the constructor calls it, and it can be called again to bind to a new connection.
 * send(JmsMessage) forwards an existing message, while send(KcXmlNode, JmsMessage) builds a text
 * reply, copies the request's correlation ID and chooses a time-to-live. discardMessageProducer
 * closes the producer and the session.
 */
package com.soltedex.connect.server.jms;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.logging.Log;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.net.xml.KcXmlNode;
import com.soltedex.connect.common.sysparam.eventloader.JMSExpiryTimeCustomPropertyName;
import com.soltedex.connect.common.sysparam.eventloader.JMSGlobalExpiryTime;

import java.text.MessageFormat;

import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;

public class JmsMessageProducer
  extends CRMObject
{
  private JmsConnection   _connection = null;
  private JmsDestination  _destination = null;
  private JmsSession      _session = null;
  private MessageProducer _producer = null;

  ///////////////////////////////////////////////////////////////////////////
  // INSTANCE METHODS

  JmsMessageProducer(JmsConnection conn, JmsDestination dest) throws JMSException
  {
    Debug.kcassert(conn != null, "JMS connection cannot be null.");
    // Unlike the consumer, the producer requires a destination.
    Debug.kcassert(dest != null, "Destination cannot be null.");
    _destination = dest;
    resetConnection(conn);
  }

  public void resetConnection(JmsConnection connection) throws JMSException
  {
    // Registers with the connection before the fields are replaced.
    connection.addProducer(this);
    _connection = connection;
    _session = _connection.createSession();
    _producer = _session.createProducer(_destination);
  }

  public void discardMessageProducer() throws JMSException
  {
    // The producer is closed and unregistered before the session is closed; each field is nulled,
    // so a second call does nothing.
    if (_producer != null)
    {
      _producer.close();
      _connection.removeProducer(this);
      _producer = null;
    } 
    if (_session != null)
    {
      _session.close();
      _session = null;
    }
  }

  void discardConnection()
  {
    // Hands a newly built JMSException to the connection's onException.
    _connection.onException(new JMSException("Discard connection."));
  }

  /**
   * Send this message to the destination queue.
   * @param msg  The JMS Message to send.
   * @throws JMSException
   */
  public void send(JmsMessage msg) throws JMSException
  {
    // Sends the wrapped message unchanged with the producer's default delivery mode, priority and
    // time-to-live.
    _producer.send(msg.getMessage());
  }

  /**
   *  Produce a response jms message and send.
   *  Copy jms header stuff from request msg to response msg.
   *  @param response   XML Document for response msg.
   *  @param request  JMSRequestMessage that was received.
   *  @throws JMSException
   */
  public void send(KcXmlNode response, JmsMessage request) throws JMSException
  {
    String  jmsCorrelationID = request.getCalculatedJMSCorrelationID();
    Message message = _session.createMessage(response.toString());

    // The correlation ID is set only when it is non-empty.
    if (jmsCorrelationID != null && jmsCorrelationID.length() > 0)
    {
      message.setJMSCorrelationID(jmsCorrelationID);
    }
    long messageTimeToLive = 0;
    // The time-to-live comes from the request's own long property when a property name is
    // configured and the request carries it, and from the global expiry setting otherwise; for
    // example, a request whose property holds 30000 gets a reply with a 30000 ms TTL.
    String propertyName = JMSExpiryTimeCustomPropertyName.getInstance().getString();
    if ((propertyName != null) && (propertyName.length()>0) && request.getMessage().propertyExists(propertyName))
    {
        // request message carries the expiry property
        messageTimeToLive = request.getMessage().getLongProperty(propertyName);
    }
    else
    {
       messageTimeToLive = JMSGlobalExpiryTime.getInstance().getInt();
    }

    // Zero keeps the producer's defaults. Any other value forces persistent delivery with that TTL
    // and keeps the producer's current priority.
    if(messageTimeToLive !=0)
    {
        _producer.send(message, DeliveryMode.PERSISTENT, _producer.getPriority(), messageTimeToLive);
    }
    else
    {
        _producer.send(message);
    }
  }

  public String getDestinationName()
  {
    // Returns "<unknown>" where the consumer returns an empty string.
    return (_destination != null ? _destination.getName() : "<unknown>");
  }

  /**
   * Synchronized, unlike stopConnection.
   */
  public synchronized void startConnection() throws JMSException
  {
    try
    {
      _connection.start();
    }
    catch (JMSException jmse)
    {
      // Failure is logged and rethrown; _destination is non-null because the constructor asserts
      // it.
      String errMsg = MessageFormat.format("Failed to start JmsConnection for outbound destination {0}: {1}",
                                            new Object[] {_destination.getName(), jmse.getLocalizedMessage()});
      Log.println(Debug.JMS.getComponent(), errMsg);
      Debug.JMSV.println(jmse);
      Debug.JMSV.println(jmse.getLinkedException());
      throw jmse;
    }
  }

  public void stopConnection() throws JMSException
  {
    try
    {
      _connection.stop();
    }
    catch (JMSException jmse)
    {
      // Logs unconditionally and rethrows, unlike the consumer, which logs only at verbose level.
      String errMsg = MessageFormat.format("Failed to stop JmsConnection for outbound destination {0}: {1}",
                                            new Object[] {_destination.getName(), jmse.getLocalizedMessage()});
      Log.println(Debug.JMS.getComponent(), errMsg);
      Debug.JMSV.println(jmse);
      Debug.JMSV.println(jmse.getLinkedException());
      throw jmse;
    }
  }
}
