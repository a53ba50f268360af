package com.soltedex.connect.server.receiver;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.Compare;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.CustSubscriptionRow;
import com.soltedex.connect.common.db.CustSubscriptionTable;
import com.soltedex.connect.common.db.DBRowExistsException;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.EventQueueRow;
import com.soltedex.connect.common.db.EventQueueTable;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.InstanceQueueTable;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.db.InteractionTable;
import com.soltedex.connect.common.db.InteractionToReplyHandlerRow;
import com.soltedex.connect.common.db.InteractionToReplyHandlerTable;
import com.soltedex.connect.common.db.MailboxRow;
import com.soltedex.connect.common.db.ReplyHandlerRow;
import com.soltedex.connect.common.db.ReplyHandlerTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.KcFile;
import com.soltedex.connect.common.sysparam.profiler.ProfilingEnabled;
import com.soltedex.connect.common.sysparam.receiver.UnprocessedMessagesArchiveDir;
import com.soltedex.connect.server.lib.CRMThread;
import com.soltedex.connect.server.logger.Logger;
import com.soltedex.connect.server.logger.ReplyLogEntry;

import java.util.Date;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.search.FlagTerm;

/**
 * Singleton that pulls unread messages from one mailbox and runs that mailbox's reply handlers on
 * each, in ascending handle order.
 */
public class ProcessMailboxServiceHandler extends CRMObject implements Compare {
    private static ProcessMailboxServiceHandler instance = null;

    private VArray mailboxHandlers = null;
    private String archiveDir;
    
    /**
     * Lazily created under the class lock, so every caller shares one instance and its
     * mailboxHandlers field; handle() overwrites that field on each call.
     */
    static synchronized ProcessMailboxServiceHandler getInstance() {
        if (instance == null)
            instance = new ProcessMailboxServiceHandler();
        return instance;
    }

    private ProcessMailboxServiceHandler() {
        // The archive directory is read once here, so later changes to the parameter are not seen
        // by this instance.
        archiveDir = UnprocessedMessagesArchiveDir.getInstance().getString();
    }

    /**
     * Run the mailbox reply handlers on a message.
     *
     * @param tm The transaction manager.
     * @param msg The message.
     * @return int 1, or -1 if a handler failed. 
     */
    public int handleMessage(TransactionManager tm, ReceiverMessage msg) {
        // Code 3 on the message or as a handler result means the message is handled, and no
        // further handlers are tried.
        int result = 1;

        // A message that already carries code 3 skips every handler and still returns 1.
        if (msg.getHandleCode() != ReplyHandlerRow.HANDLED) {
            
            VArray allHandlers = new VArray();
            
            // mailbox handlers may be null or empty
            if ((mailboxHandlers != null) && (mailboxHandlers.size() != 0)) {
            	allHandlers.append(mailboxHandlers);
            }
            // Sorting uses compare() below, ordering by handle order, so a lower order value runs
            // first.
            allHandlers.sort(this, true);
           
            printOrder("Sorted...", allHandlers);
            int i = 0;
            // The loop re-checks the message's handle code each pass, so a handler that marks the
            // message handled stops the loop even if it returned something other than 3.
            while (msg.getHandleCode() != ReplyHandlerRow.HANDLED && i < allHandlers.size()) {
                ReplyHandler handler = (ReplyHandler) allHandlers.elementAt(i++);
                if (handler != null) {
                    Debug.MRVV.println("Mail Processor checking handler " + handler.getInfo());
                    try {
                        result = handler.process(msg, tm);
                    } catch (RuntimeException ex) {
                        // On a handler runtime failure the raw message is archived before
                        // escalating; the archived flag records whether a file name came back.
                        String filename = KcFile.archive(msg.toString(), archiveDir);
                        msg.setArchived(filename != null);
                        (new CRMError(ErrorTypes.MAIL_RECEIVE_FAILURE, "filename=" + filename, ex)).escalateError();
                        // -1 is the only failure signal; the caller rolls back the transaction on
                        // it.
                        return -1;
                    }
                }
                if(result == ReplyHandlerRow.HANDLED) {
                    Debug.MRV.println("Handled-- Cust: " + msg.getContextCustomerID() + " Inst: " + 
                        msg.getContextInstanceID() + " Event: " + msg.getContextEventQueueID() + " handler: " + 
                        msg.getHandlerID() + " Key: " + msg.getMatchedString());
                    break;
                }
            }
        }
        // Any non-failure outcome is reported as 1; the handler's own result is not passed back.
        return 1;
    }


    
    /**
     * Handle a delivery reply request.
     */
    public void handle(MailboxRow mailboxRow) {
        Debug.MRVV.println("ProcessMailboxServiceHandler starting");
            
        // The handler list is loaded per mailbox ID and stored on the shared instance before any
        // message is read.
        mailboxHandlers = ReplyHandler.getMailboxHandlers(mailboxRow.getID());
        // With no handlers the mailbox is never opened, so its messages stay unread for a later
        // pass.
        if ((mailboxHandlers == null) || (mailboxHandlers.size() == 0)) {
            Debug.MRVV.println("Mail Processor: no Reply Handlers for this mailbox found.");
            return;
        }

        LoginData loginData = new LoginData(mailboxRow);
        Folder mailboxFolder = null;
        Message[] messages = null;
        try {
            // Connection failure ends this mailbox pass quietly; only a debug line is written.
            mailboxFolder = Pop3ImapMailUtils.getFolderParam(loginData);
        }
        catch (Exception ex) {
            Debug.MR.println("Mail Processor: could not connect to mailbox with id " + 
                    mailboxRow.getID());
            return;
        }
        try {
            mailboxFolder.open(Folder.READ_WRITE);
            // Only messages without the SEEN flag are fetched, so messages already read are not
            // processed again.
            messages = mailboxFolder.search(new FlagTerm(new Flags(Flags.Flag.SEEN), false));
        } catch (MessagingException e1) {
            e1.printStackTrace();
            Pop3ImapMailUtils.closeFolder(mailboxFolder);
            return;
        }

        
        Debug.MRVV.println("Mail Processor: handling mailbox messages.");
        
        for(Message m: messages)
        {
        	// The thread handle is taken per message to report status for that message.
        	CRMThread thread = CRMThread.current();

            // create a new receiver message object from the message object
            ReceiverMessage msg = null;
            try {
                msg = new ReceiverMessage(m);
            } catch (Exception ex) {
                ex.printStackTrace();
                continue;
            }
        
	        Debug.MRVV.println("Processing reply mails.");
	        boolean committed = false;
	        ReplyLogEntry logEntry = null;
	        int result = 0;
	        boolean logToProfiler = true;
	
	        // Each message gets its own transaction, so one message's rollback does not undo
	        // earlier commits.
	        TransactionManager tmanager = Database.getDB().getTransactionManager();

	        printOrder("Mailbox", this.mailboxHandlers);
	        result = handleMessage(tmanager, msg);

	        // A handler failure rolls back and closes this transaction, counts the message as
	        // processed, and goes on with the next message.
	        if (result == -1) {
	            tmanager.rollback();
	            tmanager.close();
	            MailProcessor.incrementMessagesProcessed();
	            continue;
	        }
	        // No log entry is created when profiling is off or the handler ID is 1.
	        logToProfiler = logToProfiler(msg);
	        if (logToProfiler) {
	            logEntry = Logger.getInstance().createMailProcessorLogEntry();
	        }
	        // If a log entry was wanted but could not be created, the handler work is rolled back
	        // instead of being committed without a log.
	        if ((logEntry == null) && logToProfiler) {
	            tmanager.rollback();
	        } 
	        else {
	            committed = tmanager.commit();
	        }
	        tmanager.close();
	            	
	        // Logging and bounce follow-up happen only after a successful commit; the message is
	        // then taken from the mailbox when the folder is closed.
	        if (committed) {
	            try {
	                m.setFlag(Flags.Flag.DELETED, true);
	            } catch (MessagingException e) {
	                e.printStackTrace();
	            }
	            if (logToProfiler) {
	                if (msg.custAlreadyUnsubscribed) {
	                    logEntry.setCustAlreadyUnsubscribed(true);
	                }
	                logEntry.setMessageContext(msg.getContext());
	                logEntry.setReason(msg.getMatchedString());
	                logEntry.setMsgDlvryStatus(msg.getBouncedError());
	                logEntry.setDateTimeReplied(msg.getDateReplied());
	                logEntry.setReplyHandlerID(msg.getHandlerID());
	                logEntry.setReplyType(msg.getHandleType());
	                
	                	// An invalid log entry skips the log write, the processed count and the
	                	// bounce follow-up, and moves on to the next message.
	                	if(!logEntry.isValid()){
	                		continue;
	                	}
	                    Logger.getInstance().putMailProcessorLog(logEntry);
	            }
	            
	            thread.updateStatus("Requesting deletion");
	            

	            MailProcessor.incrementMessagesProcessed();
	            
	            //If message has bounced then we need to create a new Event Queue row
	            //Reply Handler IDs 1 and 0 are excluded
	            if (logEntry != null && 
	            		logEntry.getReplyHandlerID()!= 1L && 
	            		logEntry.getReplyHandlerID()!= 0L) {
	            	
	            	InteractionRow interactionRow = 
	                    (InteractionRow) InteractionTable.getInstance().getRow(logEntry.getInteractionID());

	            	InstanceQueueRow iqRow = (InstanceQueueRow)InstanceQueueTable.getInstance().getRow(logEntry.getInstanceID());
	            	ReplyHandlerRow rhRow = ReplyHandlerTable.getInstance().
	            		getReplyHandlerByCompanyHandle(logEntry.getReplyType(), logEntry.getCompanyID());
	            	
	            	// The interaction-to-handler link is looked up only when both the handler row
	            	// and the instance queue row exist.
	            	InteractionToReplyHandlerRow intRHRow = (rhRow != null && iqRow != null) ?
	            		InteractionToReplyHandlerTable.getInstance().getInteractionToReplyHandler(rhRow.getID(), iqRow.getInteractionID()) : null;

	            	//valid interaction and does it have an associated ET bounce program
	            	if (       interactionRow != null
	                        && iqRow != null
	            			&& interactionRow.getBounceEtCampaignID() != 0
	            			&& intRHRow!=null
	            			&& intRHRow.getStatus() == InteractionToReplyHandlerRow.STATUS_ACTIVE)
	            	{
	            		//Get cust Subscription detail
	            		CustSubscriptionRow custSubcriptionRow = 
	            			CustSubscriptionTable.getInstance().
	            			getCustSubscription(logEntry.getConversationID(), msg.getContextCustomerID());
	            	
	            		//If the customer is currently active then create a bounce ET event queue row.
	            		//if the mail is identified as an unsubscribe reply (logEntry.isUnsubscribeReply()) only then 
	            		//also perform this operation
	            		if (custSubcriptionRow != null
	            				&& !logEntry.isCustAlreadyUnsubscribed()
	            				&& (custSubcriptionRow.isStatusActive() || logEntry.isUnsubscribeReply()))
	            		{
			            	
			            	Debug.MRVV.println("Creating event queue row for this bounced mail");
			            	
			            	CampaignRow etBounceCampaignRow = (CampaignRow)CampaignTable.
			            		getInstance().getRow(interactionRow.getBounceEtCampaignID());
			             	
			            	if (etBounceCampaignRow == null)
			            	{
			            		Debug.MRV.println("Bounce ET Campaign does not exist");
			            		continue;
			            	}
			            	
			            	//It makes no sense to create an event queue row if the ET campaign does not have
			            	//executable interactions
			            	//Atleast one interaction in the ET campaign has to be executable
			            	VArray interactionRows = etBounceCampaignRow.getInteractions(2);            	
			            	boolean isInvalid = true;
			            	for(int i=0;i<interactionRows.size();i++)
			            	{
			            		InteractionRow intRow = (InteractionRow)interactionRows.elementAt(i);
			            		if(intRow == null)
			            			continue;
		            	
			            		if(intRow.isExecutable())
			            		{
			            			isInvalid = false;
			            			break;
			            		}
			            	}
			            	
			            	if(isInvalid)
			            	{
			            		Debug.MR.println("ET Bounce Campaign '" + etBounceCampaignRow.getName() + "' for " +
			            				"interaction with id=" + interactionRow.getID() + " does not have any " +
			            						"executable interaction");
			            		continue;
			            	}
			            	
			            	EventQueueRow eqRow = (EventQueueRow)EventQueueTable.getInstance().createRow();
			            	eqRow.setCustomerID(logEntry.getCustomerID());
			            	eqRow.setConversationID(logEntry.getConversationID());
			            	eqRow.setEventID(etBounceCampaignRow.getEventID());
			            	// The new event row gets status 1 and takes effect immediately.
			            	eqRow.setStatus(EventQueueRow.NEW);
			            	eqRow.setEffectiveDate(new Date());
			            	// The event row is written in its own transaction, separate from the
			            	// already committed reply transaction.
			            	TransactionManager tMan = Database.getDB().getTransactionManager();
			            	try
			            	{
			            		eqRow.insert(tMan);

			            		tMan.commit();
			            		tMan.close();
			            
			            		Debug.MRV.println("Event queue row created for bounced email");
			            	}
			            	catch(DBRowExistsException de)
			            	{
			            		Errors.println("Event already exists: " + eqRow.toString());
			            		tMan.close();
			            		continue;
			            	}
	            		}
	            		else
	            		{
	            			Debug.MRV.println("Customer with id=" + msg.getContextCustomerID() + " is not subscribed to " +
	            					"the conversation with id=" + logEntry.getConversationID() + ".");
	            			Debug.MRV.println("Event queue row not inserted.");
	            			continue;
	            		}
	       
	            	}
	            	else
	            	{
	            		Debug.MRVV.println("Interaction does not have an associated Bounce ET Campaign");
	            	}
	            }
	            //End code to insert an Event Queue Row
	            else
	            {
	            	Debug.MRV.println("Log entry is null");
	            }
	        }
        }
        // Closing expunges the messages flagged as deleted, and releases the connection.
        Pop3ImapMailUtils.closeFolder(mailboxFolder);
    }

    /**
     * Compare two objects to determine their relative order.
     *
     * @param obj1 The first object.
     * @param obj2 The second object.
     * @return int Returns: <BR>
     *      <BR>
     *          0 if obj1 is equal to obj2<BR>
     *      <BR>     
     *         -1 if obj1 is less than obj2<BR>
     *      <BR>     
     *          1 if obj1 is greater than obj2.
     */
    public int compare(Object obj1, Object obj2) {
        ReplyHandler h1 = (ReplyHandler) obj1;
        ReplyHandler h2 = (ReplyHandler) obj2;

        // Orders handlers by handle order; equal orders compare as 0, so their relative order
        // depends on the sort.
        return (h1.getHandleOrder() == h2.getHandleOrder()) ? 0 : ((h1.getHandleOrder() < h2.getHandleOrder()) ? -1 : 1);
    }

    /**
     * Tells whether profiler is to be updated or not.
     * Will be set to 'true' only if profiling is enabled and the message's
     * handler id is not 1.
     *
     * @return boolean True if profiling is enabled and the handler id is not 1, false otherwise.
     */
    private boolean logToProfiler(ReceiverMessage msg) {
        // Handler ID 1 is never logged to the profiler.
        return ProfilingEnabled.getInstance().getBoolean() && (msg.getHandlerID() != 1L);
    }

    /**
     * Print given list for debugging
     */
    private void printOrder(String str, VArray list) {
        // Does nothing unless the finest debug level is on, so the list walk costs nothing in
        // normal runs.
        boolean finest = Debug.MRVV.verbose;

        if (!finest)
            return;

        if (list == null) {
            return;
        }

        Debug.MRVV.println(str);
        for(int i=0; i<list.size(); i++) {
            ReplyHandler handler = (ReplyHandler)list.elementAt(i);
            Debug.MRVV.println(handler.getHandlerID() + " Order: " + handler.getHandleOrder());
        }
    }

}
