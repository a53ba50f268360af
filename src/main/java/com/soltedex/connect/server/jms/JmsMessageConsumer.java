/*
 * Receives JMS messages from one inbound destination on a background thread and hands each one to
 * a JmsProcessor along with a producer for the reply. The constructor calls resetConnection, which
 * registers with a JmsConnection, opens a session and creates the MessageConsumer. startConnection
 * then starts the connection and launches the receive thread, and stopConnection sets the stop
 * flag and stops the connection. For each message, the loop builds a reply producer for that
 * message when the message names a reply-to destination other than the source, and otherwise
 * passes the producer given to setMessageProducer. The stopReceiving flag is shared by these
 * methods and the thread, and the processor must be set before messages arrive because the loop
 * calls it without a null check.
 */
package com.soltedex.connect.server.jms;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.Util;
import com.solritra.common.logging.Errors;
import com.solritra.common.logging.Log;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.eventloader.JMSAcknowledgeMessageAfterResponse;
import com.soltedex.connect.common.sysparam.eventloader.JMSClientAcknowledgeEnabled;
import com.soltedex.connect.server.lib.CRMThread;

import java.text.MessageFormat;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.TextMessage;

public class JmsMessageConsumer
  extends CRMObject
{
  /**
   * Set through setJmsProcessor and called for every received message.
   */
  private JmsProcessor        _processor = null;
  private JmsConnection       _connection = null;
  private JmsDestination      _destination = null;
  /**
   * Default reply producer, passed to the processor when a message has no usable replyTo header;
   * notifyLostConnection also relies on it being set.
   */
  private JmsMessageProducer  _producer = null;
  private JmsSession          _session = null;
  /**
   * Created in resetConnection only when a destination is present; the receive loop calls receive
   * on it directly.
   */
  private MessageConsumer     _consumer = null;

  /**
   * Read by the receive loop on every pass. It is set true by stopConnection and at the start of
   * resetConnection, and set false by startConnection and at the end of resetConnection.
   */
  private boolean          stopReceiving = false;

  /**
   *  This MessageReceiveHandlerThread asynchronously receives and processes JMS message from the
   *  receive queue.
   */
  private class MessageReceiveHandlerThread extends CRMThread
  {
    /**
     * Milliseconds, so one minute: the loop wakes at least this often to recheck the stop flag and
     * connection state.
     */
    private long timeout = 60000;

    public void execute()
    {
      if (Debug.JMS.isEnabled())
        Debug.JMS.println("started MessageReceiveHandlerThread");

      // The exit conditions are checked only between receives, so a stop can take up to one
      // timeout period to be noticed.
      while (!stopReceiving && _connection!=null && _connection.isRunning())
      {
        JmsDestination  msgReplyToDestination = null;
        JmsMessageProducer msgReplyToProducer = null;
        Message  message = null;

        // wait up to the timeout for a message from the source queue
        try
        {
          // Returns null when the timeout passes with no message.
          message = _consumer.receive(timeout);
        }
        catch (javax.jms.IllegalStateException ise)
        {
          // An IllegalStateException is taken to mean the connection was stopped, and it ends the
          // loop for good.
          if (Debug.JMSV.isEnabled())
            Debug.JMSV.println("Connection has been stopped");
          break;
        }
        catch (JMSException jmse)
        {
          if (Debug.JMS.isEnabled())
            Debug.JMS.println(jmse);
          // Any other receive failure is only logged, and the loop tries again.
          continue;
        }
        if (message == null)
        {
          if (Debug.JMSV.isEnabled())
            Debug.JMSV.println("No message received until timeout expired - " + timeout);
          continue;
        }

        JmsMessage msg = new JmsMessage(message);

        // if there is a <replyTo> header, ensure temporary message producer
        try
        {
          if (message.getJMSReplyTo() != null)
          {
            // When replyTo names the queue being read, the header is ignored and the default
            // producer is used instead.
            if (!isSameDestination(message.getJMSReplyTo(), (_destination != null ? _destination.getDestination() : null)))
            {
              // temporary, message producer has lifetime of one event
              msgReplyToDestination = new JmsDestination(message.getJMSReplyTo());
              // A new producer per such message; the processor is told so through the isReplyTo
              // flag being true.
              msgReplyToProducer = new JmsMessageProducer(_connection, msgReplyToDestination);
            }
            else
            {
              if (Debug.JMS.isEnabled())
                Debug.JMS.println("Source and destination queues are the same - dropping <replyTo> header: " +  message.getJMSReplyTo().toString());
            }
          }
        }
        catch (JMSException jmse)
        {
          // There is a problem with the replyTo header - we won't be able to respond to this message
          Errors.println(jmse, "Dropping jms message (id= "
              + getMessageId(message)  + ") - Can't establish message destination from replyTo header " + getReplyToName(message));
          // A replyTo that cannot be resolved drops the message: it is neither passed to the
          // processor nor acknowledged.
          continue;
        }
        // The processor is called synchronously after this, so the next receive waits until
        // handling returns.
        if (Debug.JMS.isEnabled())
          Debug.JMS.println("Message ({0}) received from {1}.", new Object[] {msg.getJMSMessageID(), getDestinationName()});

        // set the arrival time
        msg.setReceiveTime(CRMTime.getCurrentMillis());

        // pass to processor for handling
        if (msgReplyToProducer != null)
          _processor.handleNewMessage(msg, msgReplyToProducer, true);
        else
          _processor.handleNewMessage(msg, getMessageProducer(), false);

        // send an acknowledge, if set
        if (JMSClientAcknowledgeEnabled.getInstance().getBoolean())
        {
          // Acknowledgement happens here only after the processor returns; with
          // acknowledge-after-response enabled, this loop sends none.
          if (!JMSAcknowledgeMessageAfterResponse.getInstance().getBoolean())
          {
            // Start time, used only to report how long the acknowledge took.
            long st = CRMTime.getCurrentMillis();

            try
            {
              // A failed acknowledge is only logged at verbose level; the message is not handed to
              // the processor again.
              msg.acknowledge();
              if (Debug.JMSV.isEnabled())
                Debug.JMSV.println("Sent acknowledge after reading message ({0}) from request queue ({1} ms).",
                            new Object[] {msg.getJMSMessageID(), Long.valueOf(CRMTime.getCurrentMillis() - st)});
            }
            catch (JMSException jmse)
            {
              // if session is shut down or session timed out, ignore, just continue...
              if (Debug.JMSV.isEnabled())
                Debug.JMSV.println("Error sending acknowledge: " + jmse.getMessage());
            }
          }
        }
        // Content is dumped only at verbose level, after handling and acknowledging; non-text
        // messages are reported by class name.
        if (Debug.JMSV.isEnabled())
        {
          if (msg.getMessage() instanceof TextMessage)
            Debug.JMSV.println("Message contents follow {0}{1}", new Object[] {Util.newLine, msg.getText()});
          else
            Debug.JMSV.println("Cannot show message content. Message type is not javax.jms.TextMessage: " + msg.getMessage().getClass().getCanonicalName());
        }
      } /* end while loop */

      // Reached once the loop exits through the stop flag, a lost or stopped connection, or an
      // IllegalStateException.
      if (Debug.JMS.isEnabled())
        Debug.JMS.println("stopped MessageReceiveHandlerThread");
    } /* end execute method */
  } /* end MessageReceiveHandlerThread class */


  ///////////////////////////////////////////////////////////////////////////
  // INSTANCE METHODS

  JmsMessageConsumer(JmsConnection conn, JmsDestination dest) throws JMSException
  {
    // The destination may be null, but the connection may not.
    Debug.kcassert(conn != null, "JMS connection cannot be null.");
    // Must be assigned before resetConnection, which reads it to decide whether to create the
    // consumer.
    _destination = dest;
    resetConnection(conn);
  }

  public void resetConnection(JmsConnection connection) throws JMSException
  {
    // Raises the stop flag and pauses two seconds before attaching; an interrupted sleep is
    // ignored.
    stopReceiving = true;
    try {
      // stop the receive loop and wait 2 seconds before reattaching to the connection
      Thread.sleep(2000);
    } catch(InterruptedException ignore) {}
    // Registers with the new connection before any session is opened on it.
    connection.addConsumer(this);
    _connection = connection;
    _session = _connection.createSession();

    // With no destination, _consumer is not replaced, so it stays null on the first call.
    if (_destination != null)
    {
      _consumer = _session.createConsumer(_destination);
    }

    // Lowers the flag again; resetConnection itself launches no receive thread.
    stopReceiving = false;
  }

  void notifyLostConnection()
  {
    // Passes through to the default producer, which requires setMessageProducer to have been
    // called.
    getMessageProducer().discardConnection();
  }

  public void setMessageProducer(JmsMessageProducer producer)
  {
    // Rejects null, so a set producer cannot be cleared this way.
    Debug.kcassert(producer != null, "JmsMessageProducer cannot be null.");
    _producer = producer;
  }

  public JmsMessageProducer getMessageProducer()
  {
      return _producer;
  }

  public JmsDestination getDestination()
  {
      return _destination;
  }

  public String getDestinationName()
  {
    // Empty string when no destination was given.
    return  (_destination != null ? _destination.getName() : "");
  }

  public void startConnection() throws JMSException
  {
    try
    {
      // Every successful call launches a new receive thread reading from the same consumer.
      _connection.start();
      stopReceiving = false;
      if (Debug.JMSV.isEnabled())
        Debug.JMSV.println("launching MessageReceiveHandlerThread");
      new MessageReceiveHandlerThread().start();
    }
    catch (JMSException jmse)
    {
      // On failure no thread is launched; the error is logged and rethrown.
      String errMsg = MessageFormat.format("Failed to start JmsConnection for inbound destination {0}: {1}",
                                                    new Object[] {getDestinationName(), jmse.getLocalizedMessage()});
      Log.println(Debug.JMS.getComponent(), errMsg);
      if (Debug.JMSV.isEnabled())
        Debug.JMSV.println(jmse);
      throw jmse;
    }
  }
  public void stopConnection() throws JMSException
  {
    try
    {
      // The flag is set before the stop so the loop leaves on its next check even if the stop
      // throws; failure details are logged only at verbose level before the rethrow.
      stopReceiving = true;
      _connection.stop();
    }
    catch (JMSException jmse)
    {
      if (Debug.JMSV.isEnabled())
      {
        String errMsg = MessageFormat.format("Failed to stop JmsConnection for inbound destination {0}: {1}",
            new Object[] {getDestinationName(), jmse.getLocalizedMessage()});
        Log.println(Debug.JMS.getComponent(), errMsg);
        Debug.JMSV.println(jmse);
        Debug.JMSV.println(jmse.getLinkedException());
      }
      throw jmse;
    }
  }

  public void setJmsProcessor(JmsProcessor processor)
  {
    // No null check; a null processor is only met when a message arrives.
    _processor = processor;
  }

  private boolean isSameDestination(Destination first, Destination second)
  {
    boolean result = false;

    // A null on either side counts as different.
    if (first != null && second != null)
    {
      // Same object or the same toString text; for example, two separate Destination objects whose
      // toString gives identical text are treated as one.
      if (first == second || first.toString().equals(second.toString()))
          result = true;
    }
    return result;
  }

  private String getReplyToName(Message message)
  {
    // Falls back to this when the message or header is null or any exception is thrown.
    String result = "<unknown>";

    try
    {
      if (message != null)
        if (message.getJMSReplyTo() != null)
          result =  message.getJMSReplyTo().toString();
    }
    catch (Exception e)
    { /* ignore this error */ }
    return result;
  }

  private String getMessageId(Message msg)
  {
    // Returns the empty string if the ID cannot be read.
    String msgId = "";

    try
    {
      msgId = msg.getJMSMessageID();
    }
    catch (JMSException e)
    { /* ignore this error */ }
    return msgId;
  }
}
