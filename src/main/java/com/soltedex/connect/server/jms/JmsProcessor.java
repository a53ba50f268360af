package com.soltedex.connect.server.jms;

/**
 * Receives messages read by JmsMessageConsumer.
 */
public interface JmsProcessor
{
  /**
   * Method called when a JMS message arrives from JMS Session thread.
   *  @param msg              JMSMessage that has arrived
   *  @param msgReplyToProducer  MessageProducer for sending reply
   *  @param isReplyTo       Whether the producer was created from the message's replyTo header
   */
  public void handleNewMessage(JmsMessage msg, JmsMessageProducer msgReplyToProducer, boolean isReplyTo);

}
