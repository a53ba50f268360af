package com.soltedex.connect.server.eventloader;

import com.solritra.common.lib.CRMTime;
import com.solritra.smtp.protocol.SmtpMessage;
import com.solritra.smtp.protocol.SmtpMessageHandler;
import com.solritra.smtp.protocol.SmtpReceiver;
import com.solritra.smtp.protocol.SmtpResponse;
import com.soltedex.connect.common.counter.CounterDefinitionConstants;
import com.soltedex.connect.common.counter.TimeCounters;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.net.xml.KcXmlResponse;
import com.soltedex.connect.common.sysparam.eventloader.ELHeloString;
import com.soltedex.connect.common.sysparam.receiver.ShowHostnameInSmtpResponse;
import com.soltedex.connect.server.service.LocalWorkServiceRequest;
import com.soltedex.connect.server.service.ServiceThread;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;

/**
 * Handles one SMTP connection: each message received on it is loaded as events, and the reply
 * reflects the outcome.
 */
public final class EventLoaderServiceRequest
            extends LocalWorkServiceRequest
            implements SmtpMessageHandler
{
    private SmtpReceiver smtpReceiver;
    private static TimeCounters msgProcessed = new TimeCounters();

    /**
     * Counters for received totals and processing time are shared by every request.
     */
    static
    {
        msgProcessed.addCounter( CounterDefinitionConstants.EL_MESSAGE_RECEIVED_TOTALS );
        msgProcessed.addCounter( CounterDefinitionConstants.EL_MSG_PROCESS_TIME_MIN );
        msgProcessed.addCounter( CounterDefinitionConstants.EL_MSG_PROCESS_TIME_MAX );
        msgProcessed.addCounter( CounterDefinitionConstants.EL_MSG_PROCESS_TIME_TOTALS );
    }
    
    EventLoaderServiceRequest(Socket socket)
    {
        super("Receive Mail");
        smtpReceiver = new SmtpReceiver(this, socket);
        smtpReceiver.setGreetingString(ELHeloString.getInstance().getString());
        smtpReceiver.setShowHostname(ShowHostnameInSmtpResponse.getInstance()
                                                               .getBoolean());
    }

    /**
     * Implement the performWork method of class LocalWorkServiceRequest. This
     * method will start receives messages from the smtp connection.
     *
     * @param ignored
     */
    public void performWork(ServiceThread ignored)
    {
        // I/O failures end the session and are only logged at verbose level.
        try
        {
            Debug.EL.println("smtpReceiver.receiveMessages(); starts");
            long time1 = CRMTime.getCurrentMillis();
            smtpReceiver.receiveMessages();
            Debug.EL.println("smtpReceiver.receiveMessages(); ended in (millis) " +
                        (CRMTime.getCurrentMillis() - time1));
        }
        catch (InterruptedIOException e)
        {
            Debug.ELV.println(e);
        }
        catch (IOException e)
        {
            Debug.ELV.println(e);
        }
    }

    /**
     * Implement the checkEnvelopeSender method of interface SmtpMessageHandler.
     * This method should always return true.
     *
     * @param sender sender
     */
    public boolean checkEnvelopeSender(String sender)
    {
        // Any sender is accepted; the XML content alone decides whether a message is accepted.
        return true;
    }

    /**
     * Implement the checkEnvelopeRecipients method of interface SmtpMessageHandler.
     * This method should always return true.
     *
     * @param recipient recipient
     */
    public boolean checkEnvelopeRecipient(String recipient)
    {
        return true;
    }

    /**
     * Implement the handleMessage method of interface SmtpMessageHandler.
     * This method will handle the received SmtpMessage and return a SmtpResponse.
     *
     * @param smtpMsg a SmtpMessage which was received from SMTP connection
     */
    public SmtpResponse handleMessage(SmtpMessage smtpMsg)
    {
        // The message is counted as received before parsing, so rejected messages are counted too.
        long startTimer = CRMTime.getCurrentMillis();
        EventMessage msg = new EventMessage(smtpMsg);
        EventLoader.incrementMessagesReceived();

        try
        {
            EventLoaderHandler handler = new EventLoaderHandler();
            KcXmlResponse kcXmlResponse = handler.handle(msg.getContent());

            // A response from the handler (status reply or paused warning) is sent back as a 250
            // reply with that text.
            if (kcXmlResponse != null)
                return new SmtpResponse(250, kcXmlResponse.toString());
        }
        catch (Exception e)
        {
            Debug.EL.printException(e, "Reject event message due to " +
                        "following exception:");

            // Any failure, including a save failure after retries, rejects the message with the
            // exception text so the sender can resend.
            return SmtpResponse.rejectMessage(e.toString());
        }
        finally
        {
            // Processing time is recorded for accepted and rejected messages alike.
            msgProcessed.addTime( startTimer );
        }

        return SmtpResponse.MESSAGE_ACCEPTED;
    }
}
