/*
 * Wraps one javax.jms Session and creates consumers, producers and text messages for
 * JmsDestination objects. After close nulls the session, rollback, commit and close do nothing,
 * while the create methods make no such check.
 */
package com.soltedex.connect.server.jms;

import com.solritra.common.lib.CRMObject;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;

public class JmsSession
  extends CRMObject
{
  private Session _session = null;

  JmsSession(Session session)
  {
    _session = session;
  }

  MessageConsumer createConsumer(JmsDestination destination) throws JMSException
  {
    // Unwraps the JmsDestination to its javax.jms Destination.
    return _session.createConsumer(destination.getDestination());
  }

  MessageProducer createProducer(JmsDestination destination) throws JMSException
  {
    return _session.createProducer(destination.getDestination());
  }

  Message createMessage(String text) throws JMSException
  {
    // Always creates a TextMessage holding the given string.
    return _session.createTextMessage(text);
  }

  void rollback() throws JMSException
  {
    if (_session != null)
      _session.rollback();
  }

  void commit() throws JMSException
  {
    if (_session != null)
      _session.commit();
  }

  void close() throws JMSException
  {
    if (_session != null)
    {
      // Nulled afterwards so a repeated close does nothing.
      _session.close();
      _session = null;
    }
  }
}
