/*
 * Answers one incoming SMPP deliver or data request on a service thread. performWork calls
 * handleRequest, which builds the matching response, wraps the request in a receiver message and
 * queues it into storage for later handling; the response is then sent only while the receiver
 * connection is alive. Delivery receipts whose status text reports delivery or acceptance are
 * acknowledged without being queued. Storage and I/O failures reject the request with command
 * status 88, and any other failure archives the message text, sets status 102 and escalates an
 * error.
 */
package com.soltedex.connect.server.receiver;

import com.solritra.common.counter.Counter;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;
import com.solritra.smtp.protocol.SmtpReceiver;
import com.soltedex.connect.common.counter.CounterDefinitionConstants;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.KcFile;
import com.soltedex.connect.common.sysparam.receiver.UnprocessedSmppArchiveDir;
import com.soltedex.connect.server.composer.SmppReceiverConnection;
import com.soltedex.connect.server.service.LocalWorkServiceRequest;
import com.soltedex.connect.server.service.ServiceThread;
import ie.omk.smpp.message.DataSM;
import ie.omk.smpp.message.DataSMResp;
import ie.omk.smpp.message.DeliverSM;
import ie.omk.smpp.message.DeliverSMResp;
import ie.omk.smpp.message.SMPPRequest;
import ie.omk.smpp.message.SMPPResponse;
import com.soltedex.connect.server.storage.ProducerStorageManager;
import com.soltedex.connect.server.storage.Storage;

import java.io.File;
import java.io.IOException;

final public class ReceiveSmppServiceRequest extends LocalWorkServiceRequest
{
    /**
     * Shared by all requests and incremented before the receipt check, so it counts delivery
     * receipts as well as ordinary messages.
     */
    private static Counter srMessageReceived = new Counter(
        CounterDefinitionConstants.MPSMPP_SMS_RECEIVED_TOTALS);
    /**
     * Counts every request whose esm class carries the receipt bit, whether or not it is later
     * queued.
     */
    private static Counter srDlvryRcptReceived = new Counter(
        CounterDefinitionConstants.SR_DLVRY_RCPT_RECEIVED_TOTALS); 

    SmtpReceiver smtpReceiver;
    private String archiveDir;

    private SmppReceiverConnection recvConn = null;
    private SMPPRequest smppRequest = null; 
    /**
     * Bit tested against the esm class: 0x06 & 0x04 gives 0x04, so the request is treated as a
     * receipt, while 0x02 & 0x04 gives 0.
     */
    private int delivery_rcpt_mask = 0x00000004;
    /**
     * Marker searched for in receipt text; the seven characters after it are compared with the two
     * success statuses.
     */
    private static final String STAT = "stat:"; 

    public 
    ReceiveSmppServiceRequest(SmppReceiverConnection smppReceiverConn, 
        SMPPRequest request  ) 
    {
        super("Receive SMS");
        recvConn = smppReceiverConn;
        smppRequest = request;
        // The archive directory is read once here, so each request uses the directory that was set
        // when it was built.
        archiveDir = UnprocessedSmppArchiveDir.getInstance().
            getDirectory();
        UnprocessedSmppArchiveDir.getInstance().registerImmutableCached();

    } 

    /**
     * Handles the incoming SMPP request and sends the response back
     * over the receiver connection if it is still alive.
     **/

    public void performWork(ServiceThread current)
    {
        current.updateStatus("INCOMING SMS");

        try
        {
            SMPPResponse resp = handleRequest();
            if(recvConn.isAlive())  
            {
                recvConn.sendResponse(resp);
            }  
            else
            {
                Debug.SMPP.println(recvConn.getDebugPrefix() +
                        " could not send the response " +  
                        resp.toString() + " as connection is not alive" );
            }
        }
        catch(Exception e)
        { 
            // Any exception from handling or sending is only logged, so the peer gets no response
            // for this request.
            Debug.SRVV.println(e);

        }
    }

    public SMPPResponse handleRequest()
    {    
        // Taken before any work so the finally block can record the duration of every path,
        // including the early returns.
        long            startTime   = CRMTime.getCurrentMillis();
        SMPPResponse    resp        = null;
        //
        // Since we archive the input messages for debugging in case of failures 
        // defining the msg variable outside of the try so we can do that
        //
        SmppReceiverMessage  msg     = null; 

        // The response type follows the request type; later steps only change its command status.
        if(smppRequest instanceof DeliverSM) 
        {
            resp = new DeliverSMResp((DeliverSM)smppRequest) ;
        } 
        else if(smppRequest instanceof DataSM)
        {
            resp = new DataSMResp((DataSM) smppRequest);    
        } 

        try
        {
            //
            // create the msg for later processing
            //
            msg = new SmppReceiverMessage(smppRequest, 
                recvConn.getSmppServerId()); 
        
            //
            // Update the message recieve counter before checking if msg is 
            // a valid SMS or a delivery receipt 
            //
            srMessageReceived.incrementValue();

            //
            // check if delivery receipt is indicated 
            //  
            if((smppRequest.getEsmClass() & delivery_rcpt_mask) == 
                 delivery_rcpt_mask) 
            {
                srDlvryRcptReceived.incrementValue();
                //
                // If the short message of the delivery receipt indicates
                // that delivery was successful, do not process this
                // delivery receipt any further.
                // 
                String shortText = smppRequest.getMessageText();
                int index = shortText.indexOf(STAT);
                if(index != -1)
                {
                    // For text containing stat:DELIVRD err:000, offset points just past the colon
                    // and the substring is DELIVRD; exactly seven characters are read whatever the
                    // status length.
                    int offset = index + STAT.length();
                    String stat = shortText.substring(offset, offset + 7);
                    if(stat.equals("DELIVRD") ||
                       stat.equals("ACCEPTD") ) 
                    {  
                        Debug.SRVV.println(recvConn.getDebugPrefix() + 
                            "receiveMsg: message has been successfully " + 
                            "delivered, so no need to apply handlers.");  
                        // Successful receipts return here, before the SmppReceiver count and
                        // before storage, so they are never queued; other receipts continue like
                        // ordinary messages.
                        return resp;
                    }
                }
            }



            Debug.SRVV.println("receiverMsg: " + msg);

            // Reached by ordinary messages and by receipts without a success status.
            SmppReceiver.incrementMessagesReceived();

            ProducerStorageManager producer = 
                SmppReceiver.getInstance().getStorageManager();    
            
             Storage storage =
                        producer.createStorage("SR");
             // Without a storage nothing can be queued, so the request is rejected with status 88.
             if(storage == null)
             {
                 Debug.SRV.println("Could not create storage, " +
                     "rejecting SMS message: " + msg); 
                 resp.setCommandStatus(88);
                 return resp;
             }   
             if(!storage.addObject(msg))
             {
                 // The storage is still passed to transfer before rejecting, so every storage
                 // created here goes through transfer.
                 producer.transfer(storage);
                 Debug.SRV.println("Could not add object to storage, " +
                     "rejecting SMS message: " + msg); 
                 resp.setCommandStatus(88);
                 return resp;   
             }
             // Only after this transfer is the message queued; the response then goes back with
             // the status it was built with.
             producer.transfer(storage); 
        }
        catch (IOException i) 
        {
            // I/O failures reject the request with status 88 and, unlike other exceptions, are
            // neither archived nor escalated.
            resp.setCommandStatus(88);
            return resp;
        }   
        catch (Exception e)
        {
            // archive the message for debugging
            File saveDir = KcFile.createArchiveDir(archiveDir);
            // Stays empty when the failure happened while building the message, so the escalated
            // error then names no file.
            String filename = "";
            if (msg != null) 
            {
                filename = KcFile.archive(msg.toString(), saveDir);
                // The archived flag records whether the archive call returned a file name.
                msg.setArchived(filename != null);    
            }  

            resp.setCommandStatus(102);
            CRMError crmErr = new CRMError(
                ErrorTypes.SMPP_RECEIVE_FAILURE,
                    "filename=" + filename, e);
            crmErr.escalateError();
            return resp;
        }
        finally
        {
            // Runs on every return path, including the delivered-receipt and rejection returns.
            SmppReceiverCounters.getInstance().getMsgProcessCounter().
                addTime(startTime);
        }     
        
        return resp;
    }
}
