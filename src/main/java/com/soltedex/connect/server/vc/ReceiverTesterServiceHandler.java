/*
 * Simulates how a mail recipient reacts to each test message the system sends. handle receives a
 * ReceivedMailTestServiceRequest, picks at most one reaction and sends a matching reply over SMTP
 * to the mail receiver, recording most replies through VCLogger. Message-specific replies get the
 * first chance, each on a 50% draw. After that, a single random draw is matched against
 * consecutive probability bands read from VCConfig. Every reply is built by setUpMessage, which
 * picks the SMTP host and, in multi-receiver mode, rotates through deployment machines using
 * static state shared by all instances.
 */
package com.soltedex.connect.server.vc;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.deploy.Machine;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.ConversationRow;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.db.DataSelect;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.InstanceQueueTable;
import com.soltedex.connect.common.db.MessageRow;
import com.soltedex.connect.common.db.SystemSync;
import com.soltedex.connect.common.db.UserTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.MessageContext;
import com.soltedex.connect.common.lib.SimpleEmailMessage;
import com.soltedex.connect.common.mime.KcMimeException;
import com.soltedex.connect.common.sysparam.vc.MailReceiverHost;
import com.soltedex.connect.common.sysparam.vc.MailReceiverPort;
import com.soltedex.connect.server.lib.CRMThread;
import com.soltedex.connect.server.service.ServiceHandler;
import com.soltedex.connect.server.service.ServiceRequest;

import java.io.IOException;
import java.net.HttpURLConnection;

public class ReceiverTesterServiceHandler extends CRMObject implements ServiceHandler {

    private VCLogger logger = VCLogger.getInstance();

    /**
     * Read again from LogToDatabase on every handle call; when false, no CustomerQueueVC row is
     * fetched and the already-unsubscribed guards are bypassed.
     */
    private static boolean logToDB = true;
    /**
     * Loaded once, and only when VC.multimailreceiver is true; while it stays null setUpMessage
     * uses the configured MailReceiverHost.
     */
    private static VArray machineList = null;
    /**
     * Round-robin position in machineList, shared by every instance and advanced only under the
     * class lock in setUpMessage.
     */
    private static int mrNum = 0;
    private static boolean mrmulti = false;
    /**
     * Lets the VC.multimailreceiver setup in handle run only on the first request.
     */
    private static boolean first = true;

    static {
        // Turn off Auto redirection.
        HttpURLConnection.setFollowRedirects(false);
    }
    
    /**
     * Sends at most one simulated reaction for the received message, and nothing while a system
     * sync is required. The first band that contains the random draw decides which send method
     * runs, and every branch returns straight after it.
     */
    public void handle(ServiceRequest request) {
        // mrmulti is read here before machineList is ever loaded, so machineList is filled only
        // when multi-receiver mode is on.
        if(first && (machineList == null)) {
            VCConfig.getInstance();
            String tmp = VCConfig.getString("VC.multimailreceiver");
            if (tmp!=null) {
              mrmulti = tmp.equalsIgnoreCase("true");
            }
            if (mrmulti) {
              machineList = new ReadDeployment().getMachineList(12L);
            }
            first = false;
        }

        // The cast to ReceivedMailTestServiceRequest below depends on this.
        Debug.kcassert(request instanceof ReceivedMailTestServiceRequest);
        if (SystemSync.isSyncRequired())
            return;

        VCConfig.getInstance();
        // Re-read per request, so a config change affects the next message without a restart.
        logToDB = VCConfig.getBoolean("LogToDatabase");
        
        VCMessage receivedMessage = null;
        MessageContext msgContext = null;
        CustomerQueueVCRow customerVC = null;
        
        ReceivedMailTestServiceRequest ttsr = (ReceivedMailTestServiceRequest)request;
        receivedMessage = ttsr.getMessage();

        CRMThread thread = CRMThread.current();
        thread.updateStatus("Received Mail. Responding...");

        msgContext = receivedMessage.getMessageContext();
        long customerId = msgContext.getCustomerId();
        // Null when the context's instance id has no queue row; the message-specific replies are
        // then skipped and only the random bands apply.
        InstanceQueueRow instance1 = (InstanceQueueRow)InstanceQueueTable.getInstance().
        														getRow(msgContext.getInstanceId());

        if (logToDB) {
          // customerVC is only looked up here, which is why every later use of it is guarded by
          // logToDB first.
          customerVC = CustomerQueueVCTable.getInstance().getRowByContext(msgContext);
        }
        
		    Debug.VC.println("Received Message - customer: " + customerId);
		    // Loaded up front because both unsubscribe bands check the customer's last name before
		    // sending anything.
		    DataSelect ds = new DataSelect("customer_id = " + customerId);
		    CustomerRow customer = 
                    (CustomerRow)CustomerTable.getInstance().getRow(ds);
		        
		    if (instance1 != null) {
		      Debug.VC.println("Received Message - Instance: " + msgContext.getInstanceId());
		      MessageRow msg = instance1.getMessage();
          
          // A message with a reply handler gets an expected reply on half the draws; otherwise
          // handling falls through to the campaign check and the bands.
          if (msg.getReplyHandlerID() != 0 && Math.random() < .5) {
            sendExpectedReply(receivedMessage, msgContext);                    
            return;
          }
          
          CampaignRow campaign = msg.getCampaign();
//         If it's the subscribe campaign then send them an email back
					if (campaign.getID() == 5) {
        		ConversationRow conversation = campaign.getConversation();
        		// Double-opt-in conversations get a Subscribe reply on half the draws; otherwise
        		// handling falls through to the bands.
        		if (conversation.isDblPermissions() && Math.random() < .5) {
              sendSubscribeReply(receivedMessage, msgContext); 
              return;
            }
        	}      
		    }
				// One draw in [0,1) picks the reaction from bands laid end to end. For example,
				// with RV.PersistentBounce 0.1 and RV.TempBounce 0.05, a draw of 0.23 misses
				// (0,0.1) and (0.1,0.2) and lands in (0.2,0.25), so a temp bounce is sent. The
				// bounds are exclusive, so a draw of exactly 0 or exactly on a boundary matches no
				// band.
				double rand = Math.random();
				double beginRang = 0;
        VCConfig.getInstance();
				double endRang = VCConfig.getDouble("RV.PersistentBounce");
				if(rand > beginRang && rand < endRang) {
        	sendPersistentBounce(receivedMessage, msgContext);
        	return;
        }
        
        beginRang = endRang;
        VCConfig.getInstance();
				// This band reuses RV.PersistentBounce, so it has the same width as the first one
				// and the two persistent-bounce variants together cover twice that value.
				endRang += VCConfig.getDouble("RV.PersistentBounce");
				if(rand > beginRang && rand < endRang) {
        	sendPersistentBounce2(receivedMessage, msgContext);
        	return;
        }
        
        beginRang = endRang;
        VCConfig.getInstance();
				endRang += VCConfig.getDouble("RV.TempBounce");
				if(rand > beginRang && rand < endRang) {
        	sendTempBounce(receivedMessage, msgContext);
        	return;
        }
        
        beginRang = endRang;
        VCConfig.getInstance();
				endRang += VCConfig.getDouble("RV.Unsubscribe");
				if(rand > beginRang && rand < endRang) {
	    		Debug.VC.println("Received Message - unsubscribe customer " + customerId);
// Don't unsubscribe customers whose last name is DONOTUNSUBSCRIBE
	    		if(customer.getLastName() != null && customer.getLastName().equalsIgnoreCase("DONOTUNSUBSCRIBE")) {
	    			Debug.VC.println("Received Message - customer " + customer.getEmailAddress() 
	    			+ " is to be validated and will not be unsubscribed");
	    			return;
		    }

				// The short-circuit keeps customerVC from being touched when it was never fetched;
				// a customer already marked unsubscribed gets no second request.
				if(logToDB && customerVC.isUnsubscribe()) {
	    		Debug.VC.println("BUG ALERT:  Received Message - unsubscribe request received for :  customer " + customerId + " - customer has previousy been unsubscribed");
					return;
	    	}

	    	// sendUnsubscribeReply returns without sending when the customer has a UserTable row,
	    	// and the log line below prints either way.
	    	sendUnsubscribeReply(receivedMessage, msgContext);
	    	Debug.VC.println("Received Message - customer " + customerId + " has been unsubscribed");
	    	return;      
        }
        
        beginRang = endRang;
        VCConfig.getInstance();
				endRang += VCConfig.getDouble("RV.UnsubscribeCust");
				// Same guards as the Unsubscribe band, but the request is sent to the
				// customer-service address and names the customer's email instead of replying to
				// the envelope sender.
				if(rand > beginRang && rand < endRang) {
	    		Debug.VC.println("Received Message - attempt unsubscribe customer " + customer.getID() + " by email address");
	    		if(customer.getLastName() != null && customer.getLastName().equalsIgnoreCase("DONOTUNSUBSCRIBE")) {
	    			Debug.VC.println("Received Message - customer " + customer.getEmailAddress() + " is to be validated and will not be unsubscribed");
	    			return;
	    		}

	    		if(logToDB && customerVC.isUnsubscribe()) {
	    			Debug.VC.println("BUG ALERT:  Received Message - unsubscribe request received for :  customer " + customerId + " - customer has previousy been unsubscribed");
	    			return;
	    		}

	    		sendUnsubscribeCustomerReply(receivedMessage, msgContext);
	    		Debug.VC.println("Received Message - customer " + customerId + " has been unsubscribed");
	    		return;      
	    	}
        
        beginRang = endRang;
        VCConfig.getInstance();
				endRang += VCConfig.getDouble("RV.AutoReply");
				if(rand > beginRang && rand < endRang) {
        	sendAutoReply(receivedMessage, msgContext);
        	return;
        }
        
        beginRang = endRang;
        VCConfig.getInstance();
				endRang += VCConfig.getDouble("RV.NoContext");
				if(rand > beginRang && rand < endRang) {
        	sendNoContextReply(receivedMessage, msgContext);
        	return;
        }
        
        beginRang = endRang;
        VCConfig.getInstance();
				endRang += VCConfig.getDouble("RV.ChangeToTextReply");
				if(rand > beginRang && rand < endRang) {
        	sendChangeToTextReply(receivedMessage, msgContext);
        	return;
        }
        
        beginRang = endRang;
        VCConfig.getInstance();
				endRang += VCConfig.getDouble("RV.UnexpectedReply");
				// Last band: a draw past its end, including any share left when the configured
				// widths sum below 1, leaves the message unanswered.
				if(rand > beginRang && rand < endRang) {
        	sendUnexpectedReply(receivedMessage, msgContext);
        }       
    }
    
    /**
     * Reverses the envelope: the reply goes to the original envelope sender and comes from the
     * first envelope recipient. VCLogger records it only after send succeeds; on an IOException
     * the error is printed and nothing is recorded.
     */
    private void sendExpectedReply(VCMessage receivedMessage, MessageContext msgContext) {
        String body = "This is an expected reply";
        String xmailer = "Microsoft Outlook 8.5, Build 4.71.2173.0"; 
        SimpleEmailMessage message = setUpMessage(receivedMessage.getEnvelopeSender(), body);
    	  message.setSender(receivedMessage.getEnvelopeRecipients()[0]);
        message.setSubject("Replying");
        setXmailer(message, xmailer);
        try {
        message.send();
        logger.logExpectedReply(msgContext);
        }
        catch (IOException ex) {
            complain(ex);
        }
    }
    
    /**
     * Same envelope reversal and logging order as sendExpectedReply, with an empty body and the
     * subject Subscribe.
     */
    private void sendSubscribeReply(VCMessage receivedMessage, MessageContext msgContext) {
        String body = "";
        String xmailer = "Microsoft Outlook 8.5, Build 4.71.2173.0"; 
        SimpleEmailMessage message = setUpMessage(receivedMessage.getEnvelopeSender(), body);
    	  message.setSender(receivedMessage.getEnvelopeRecipients()[0]);
        message.setSubject("Subscribe");
        setXmailer(message, xmailer);
        try {
        message.send();
        logger.logSubscribeReply(msgContext);
        }
      catch (IOException ex) {
            complain(ex);
        }
    }

    /**
     * Fakes a hard bounce coming from the customer's own address; it is recorded through
     * logPersistentBounce.
     */
    private void sendPersistentBounce(VCMessage receivedMessage, MessageContext msgContext) {
				String body = "AAAAAAACK! Unknown \nrecipient\n\n";
        String xmailer = "Microsoft Outlook 8.5, Build 4.71.2173.0"; 
        SimpleEmailMessage message = setUpMessage(receivedMessage.getEnvelopeSender(), body);
    	  message.setSender(receivedMessage.getEnvelopeRecipients()[0]);
        message.setSubject("AAAACK: Mail Delivery failed!");
        setXmailer(message, xmailer);
        try {
        message.send();
        logger.logPersistentBounce(msgContext);
        }
        catch (IOException ex) {
            complain(ex);
        }           
    }
    
    /**
     * Differs from sendPersistentBounce only in its body and is recorded the same way.
     */
    private void sendPersistentBounce2(VCMessage receivedMessage, MessageContext msgContext) {
        String body = "user someone@mailhost.example is not found\n\n";
        String xmailer = "Microsoft Outlook 8.5, Build 4.71.2173.0"; 
        SimpleEmailMessage message = setUpMessage(receivedMessage.getEnvelopeSender(), body);
    	  message.setSender(receivedMessage.getEnvelopeRecipients()[0]);
        message.setSubject("AAAACK: Mail Delivery failed!");
        setXmailer(message, xmailer);
        try {
        message.send();
        logger.logPersistentBounce(msgContext);
        }
        catch (IOException ex) {
            complain(ex);
        }            
    }

    /**
     * Unlike the other replies, the sender is a fixed delivery-subsystem address with a display
     * name rather than the original recipient, and a different x-mailer string is used.
     */
    private void sendTempBounce(VCMessage receivedMessage, MessageContext msgContext) {
		    String body = "blah blah blah\n\n";
        String xmailer = "GBMailer version 1.11";
        SimpleEmailMessage message = setUpMessage(receivedMessage.getEnvelopeSender(), body);
        message.setSender("test@mailhost.example", "Mail Delivery Subsystem");
        message.setSubject("AAAACK: Mail Delivery failed!");
        setXmailer(message, xmailer);
        try {
        message.send();
        logger.logTempBounce(msgContext);
        }
        catch (IOException ex) {
            complain(ex);
        }            
    }

    /**
     * Returns without sending when the customer id maps to a UserTable row. Otherwise the subject
     * becomes "Unsubscribe all" with probability RV.UnsubscribeAllReply; with 0.3, a draw of 0.2
     * gives "Unsubscribe all" and a draw of 0.5 gives plain "Unsubscribe".
     */
    private void sendUnsubscribeReply(VCMessage receivedMessage, MessageContext msgContext) {
    		if (UserTable.getInstance().getRowByCustomerID(msgContext.getCustomerId()) != null) {
		    	return;
		    }
		    String body = "blah blah blah\n\n";
        String xmailer = "Microsoft Outlook 8.5, Build 4.71.2173.0"; 
        SimpleEmailMessage message = setUpMessage(receivedMessage.getEnvelopeSender(), body);
        message.setSender(receivedMessage.getEnvelopeRecipients()[0]);
        String subject = "Unsubscribe";
        VCConfig.getInstance();
        double prob = VCConfig.getDouble("RV.UnsubscribeAllReply");
				double rand = Math.random();
				if(rand < prob) {
					 subject = subject + " all";            
        }
        message.setSubject(subject);
        setXmailer(message, xmailer);
        try {
        message.send();
        logger.logUnsubscribeReply(msgContext);
        }
        catch (IOException ex) {
            complain(ex);
        } 
  	}
  	
  	/**
  	 * Uses the same UserTable guard as sendUnsubscribeReply. The message goes to a fixed recipient
  	 * from RV.CustServiceEmail, with the subject "Unsubscribe" plus the customer's email. With
  	 * probability RV.UnsubscribeCustConv, the conversation name of the message's instance is
  	 * appended to the subject.
  	 */
  	private void sendUnsubscribeCustomerReply(VCMessage receivedMessage, MessageContext msgContext) {
    		if (UserTable.getInstance().getRowByCustomerID(msgContext.getCustomerId()) != null) {
		    	return;
		    }
		    String subject = "";
		    // These defaults are what the catch block prints when a lookup throws before they are
		    // replaced.
		    InstanceQueueRow instance = new InstanceQueueRow();
		    CustomerRow cust = new CustomerRow();
		    String body = "blah blah blah\n\n";
        String xmailer = "Microsoft Outlook 8.5, Build 4.71.2173.0"; 
        SimpleEmailMessage message = setUpMessage("ExampleCorp", body);
	try {
        cust = (CustomerRow)CustomerTable.getInstance().getRow(msgContext.getCustomerId());
        VCConfig.getInstance();
        message.setSender(VCConfig.getString("RV.CustServiceEmail"));
        subject = "Unsubscribe " + cust.getEmailAddress();
        VCConfig.getInstance();
        double prob = VCConfig.getDouble("RV.UnsubscribeCustConv");
				double rand = Math.random();
				if(rand < prob) {
					 instance = (InstanceQueueRow)InstanceQueueTable.getInstance().getRow(msgContext.getInstanceId());
					 // With no instance row, the subject keeps only the customer's email.
					 if (instance != null) {
					  String convName = instance.getInteraction().getCampaign().getConversation().getName();
					  subject = subject + " " + convName;
					 }
        }
        message.setSubject(subject);
        setXmailer(message, xmailer);
        try {
        message.send();
        }
        catch (IOException ex) {
            complain(ex);
        } 
        }
        catch (NullPointerException npe) {
        Debug.VC.println("CustomerRow:" + cust + " InstanceQueueRow:" + instance + " Subject:" + subject); 
        Debug.VC.println(npe);
        }
  	}
    
    /**
     * Same envelope reversal and logging order as sendExpectedReply, with a vacation-style body.
     */
    private void sendAutoReply(VCMessage receivedMessage, MessageContext msgContext) {
		    String body = "I'm on vacation.\n\n";
        String xmailer = "Microsoft Outlook 8.5, Build 4.71.2173.0"; 
        SimpleEmailMessage message = setUpMessage(receivedMessage.getEnvelopeSender(), body);
        message.setSender(receivedMessage.getEnvelopeRecipients()[0]);
        message.setSubject("Auto reply");
        setXmailer(message, xmailer);
        try {
        message.send();
        logger.logAutoReply(msgContext);
        }
        catch (IOException ex) {
            complain(ex);
        }              
    }
    
    /**
     * The recipient is a fixed string instead of the original envelope sender, while the sender is
     * still the original first recipient.
     */
    private void sendNoContextReply(VCMessage receivedMessage, MessageContext msgContext) {
		    String body = "Hallo.\n\n";
        String xmailer = "Microsoft Outlook 8.5, Build 4.71.2173.0"; 
        SimpleEmailMessage message = setUpMessage("bogus", body);
        message.setSender(receivedMessage.getEnvelopeRecipients()[0]);
        message.setSubject("Hallo");
        setXmailer(message, xmailer);
        try {
        message.send();
        logger.logNoContextReply(msgContext);
        }
        catch (IOException ex) {
            complain(ex);
        }              
    }
    
    /**
     * Sets only the recipient, subject and x-mailer before sending; no sender is assigned here.
     */
    private void sendUnexpectedReply(VCMessage receivedMessage, MessageContext msgContext) {
				String body = "This is a spam mail.\n\n";
        String xmailer = "Microsoft Outlook 8.5, Build 4.71.2173.0"; 
        SimpleEmailMessage message = setUpMessage(receivedMessage.getEnvelopeSender(), body);
        message.setSubject("Change");
        setXmailer(message, xmailer);
        try {
        message.send();
        logger.logUnexpectedReply(msgContext);
        }
        catch (IOException ex) {
            complain(ex);
        }       
    }
    
    /**
     * Sets the x-mailer header inline, the way setXmailer does, and writes no VCLogger entry after
     * sending.
     */
    private void sendChangeToTextReply(VCMessage receivedMessage, MessageContext msgContext) {
				String body = "unimportant.\n\n";
        String xmailer = "Microsoft Outlook 8.5, Build 4.71.2173.0"; 
        SimpleEmailMessage message = setUpMessage(receivedMessage.getEnvelopeSender(), body);
        message.setSubject("Change to text");
        try{
        		message.setHeaderField("x-mailer", xmailer);    
        } catch (KcMimeException me) {
        Debug.VC.println(me);
        }
        try {
        message.send();
        }
        catch (IOException ex) {
            complain(ex);
        }            
    }

    /**
     * Builds a single-recipient message with the given body, aimed at the mail receiver's SMTP
     * host and port, both read uncached on every call. In multi-receiver mode the host comes from
     * machineList in turn, so with three machines successive calls use entries 0, 1, 2, 0. The
     * class lock keeps each read of mrNum and its advance together across concurrent handlers.
     */
    private SimpleEmailMessage setUpMessage(String recipient, String body) {
	    String mrHost = null;
            SimpleEmailMessage message = new SimpleEmailMessage();
            message.setBody(body);
            VArray recps = new VArray();
            recps.addElement(recipient);
            message.setRecipients(recps);

            mrHost = MailReceiverHost.getInstance().getValueNoCache();

	    synchronized (ReceiverTesterServiceHandler.class) {
	    	if (mrmulti && machineList != null) {
              mrHost = ((Machine)(machineList.elementAt(mrNum))).getName();
              Debug.VC_MULTI.println("machine = " + ((Machine)(machineList.elementAt(mrNum))).getName());
              Debug.VC_MULTI.println("size = " + machineList.size());
              Debug.VC_MULTI.println("mrNum = " + mrNum);
              // Increments and then wraps: with mrNum at 2 and a list of three, this stores 0.
              mrNum = ++mrNum % machineList.size();
		    }
            }
            
            message.setSmtpServer(mrHost);
            message.setSmtpPort(MailReceiverPort.getInstance().getValueNoCache());

            return message;
	}

    /**
     * Send failures are only printed; callers skip their VCLogger entry.
     */
    private void complain(Exception ex) {
			Debug.VC.println("Could not send mail to MailReceiver");
			Debug.VC.println(ex);
    }

    /**
     * A header failure is only printed, so the caller still sends the message without an x-mailer
     * field.
     */
    private void setXmailer(SimpleEmailMessage msg, String xmailer) {
	    try {
	        msg.setHeaderField("x-mailer", xmailer);
	    } catch(KcMimeException me) {
		Debug.VC.println(me);
	    }
    }
}
