package com.soltedex.connect.server.receiver;

import com.solritra.common.counter.Counter;
import com.solritra.common.lib.CRMTime;
import com.solritra.smtp.protocol.SmtpMessage;
import com.solritra.smtp.protocol.SmtpMessageHandler;
import com.solritra.smtp.protocol.SmtpReceiver;
import com.solritra.smtp.protocol.SmtpResponse;
import com.soltedex.connect.common.counter.CounterDefinitionConstants;
import com.soltedex.connect.common.db.ReplyHandlerRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.MessageContext;
import com.soltedex.connect.common.sysparam.receiver.HeloString;
import com.soltedex.connect.common.sysparam.receiver.ShowHostnameInSmtpResponse;
import com.soltedex.connect.common.sysparam.receiver.UnprocessedMessagesArchiveDir;
import com.soltedex.connect.common.sysparam.receiver.ValidateRecipientAddress;
import com.soltedex.connect.server.service.LocalWorkServiceRequest;
import com.soltedex.connect.server.service.ServiceThread;
import com.soltedex.connect.server.storage.ProducerStorageManager;
import com.soltedex.connect.server.storage.Storage;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;

/**
 * Start a receiver session and process the session.
 */
final class ReceiveMailServiceRequest extends LocalWorkServiceRequest implements SmtpMessageHandler  {

    /**
     * One SMTP session per request; this class receives its messages as their handler.
     */
    SmtpReceiver smtpReceiver;
    private static Counter mrMessageReceived = new Counter(CounterDefinitionConstants.MPMR_MESSAGE_RECEIVED_TOTALS);
    private  String archiveDir;
    private boolean isRecipientCheckNeeded = false;

    /**
     * Start up a server side of the connection and log it as received.
     */
    ReceiveMailServiceRequest(Socket socket)
    {
        super("Receive Mail");
        
        this.smtpReceiver = new SmtpReceiver(this, socket);
        String heloString = HeloString.getInstance().getString();
        // Both parameters are registered as immutable cached after being read.
        HeloString.getInstance().registerImmutableCached();
        smtpReceiver.setGreetingString(heloString);
        smtpReceiver.setShowHostname(ShowHostnameInSmtpResponse.getInstance().getBoolean());
        this.archiveDir = UnprocessedMessagesArchiveDir.getInstance().getDirectory();
        isRecipientCheckNeeded = ValidateRecipientAddress.getInstance().getBoolean(); 
        UnprocessedMessagesArchiveDir.getInstance().registerImmutableCached();
    }

    /**
     * Do the work with the current thread.
     * This is a shallow wrapper used to perform the work in the context of the CRMThread.
     */
    @Override
    public void performWork(ServiceThread current)
    {
        current.updateStatus("INCOMING");
        try
        {
            // An I/O error or timeout ends the session and is logged only at the finest debug
            // level.
            this.smtpReceiver.receiveMessages();
        } catch (InterruptedIOException e)
        {
            Debug.MRVV.println(e);
        } catch (IOException ex)
        {
            Debug.MRVV.println(ex);
        }
        return;
    }

    /**
     * Check if envelope sender name is valid.
     * @param senderName
     * @return boolean
     */
    public boolean checkEnvelopeSender(String senderName)
    {
        // all senders are valid
        return true;
    }
    /**
     * Check if envelope recipient name is valid 
     * @param recipientName
     * @return boolean
     */
    public boolean checkEnvelopeRecipient(String recipientName)
    {
        // A null recipient is always rejected, even when validation is off.
        if(recipientName == null)
            return false;
        
        // give message receiver a boolean that controls if we actually validate
        if(isRecipientCheckNeeded == false)
            return true;
        
        // Checks the address against the prefix.customer_id.instance_id.event_id@domain form named
        // in the log text below.
        if (MessageContext.isAddressValid(recipientName))
        {
            return true;    
        }
        else
        {
            Debug.MR.println("Address '" + recipientName + "', does not" +
                     "conform to format 'prefix.customer_id.instance_id.event_id@mailreceiver_domain_name'");
            return false;
        }
    }

    /**
     * Handle the incoming mail message.
     *
     * @param smtpMsg The SMTP message data.
     * @return SmtpResponse The message receiver's status result.
     */
    public SmtpResponse handleMessage(SmtpMessage smtpMsg)
    {
        long startTime = CRMTime.getCurrentMillis();
        try
        {
        	//incrementing counter
            mrMessageReceived.incrementValue();

        	ReceiverMessage receiverMsg = new ReceiverMessage(smtpMsg);
            Debug.MRV.println("receiverMsg: " + receiverMsg.getContext());
            Debug.MRVV.println("receiverMsg: " + receiverMsg);
            MailReceiver.incrementMessagesReceived();
    
            // A message already at code 3 is accepted but never stored, so it is not passed on for
            // processing.
            if (receiverMsg.getHandleCode() != ReplyHandlerRow.HANDLED)
            {
                // write message to a storage for the processor
                ProducerStorageManager storageMan = MailReceiver.getInstance().getStorageManager();
                Storage storageForWriting = storageMan.createStorage("MR");
                // No free storage makes the sender retry later, with no data kept.
                if (storageForWriting == null)
                {
                    // couldn't grab a storage
                    return SmtpResponse.EXCEEDED_STORAGE_ALLOCATION;
                }
    
                if (!storageForWriting.addObject(receiverMsg))
                {
                    // couldn't write to the current allocation
                    storageMan.transfer(storageForWriting);
                    return SmtpResponse.EXCEEDED_STORAGE_ALLOCATION;
                }
                storageMan.transfer(storageForWriting);

            }

            return SmtpResponse.MESSAGE_ACCEPTED;
        }
        catch (IOException ex)
        {
            // An I/O error while parsing or storing is reported as a storage limit so the sender
            // keeps the message and retries.
            return SmtpResponse.EXCEEDED_STORAGE_ALLOCATION;
        }
        finally
        {
            // Processing time is recorded on every path, including early returns and exceptions.
            ReceiverCounters.getInstance().getMsgProcessCounter().addTime(startTime);
        }
    }

}
