/*
 * Processes one SMPP reply message per call, read from a storage, and runs the matching reply
 * handlers on it. For a delivery receipt it first fills the message context from the customer
 * queue row found by the SMPP message id. It then joins the global, message and company handlers,
 * sorts them by handle order through compare, and runs them in one transaction until one reports
 * HANDLED. Afterwards it commits or rolls back, logs to the profiler, and removes the storage or
 * hands it back for retry. The singleton shares the global list across all calls; the message and
 * company lists are replaced on each call.
 */
package com.soltedex.connect.server.receiver;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.Compare;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;
import com.soltedex.connect.common.db.CustomerQueueRow;
import com.soltedex.connect.common.db.CustomerQueueTable;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.ReplyHandlerRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.KcFile;
import com.soltedex.connect.common.sysparam.profiler.ProfilingEnabled;
import com.soltedex.connect.server.lib.CRMThread;
import com.soltedex.connect.server.logger.Logger;
import com.soltedex.connect.server.logger.ReplyLogEntry;
import com.soltedex.connect.server.storage.Storage;

public class ProcessSmppServiceHandler extends CRMObject implements Compare {

    /**
     * Lazily created by getInstance under the class lock, so every caller shares one handler
     * object and its handler lists.
     */
    private static ProcessSmppServiceHandler instance = null;
    /**
     * Overwritten on every handle call from the message's context instance id, so it only holds
     * the lists of the latest message.
     */
    private VArray msgHandlers = null;
    private VArray companyHandlers = null;
    /**
     * Loaded once in the constructor and reused for every message handled by the singleton.
     */
    private VArray globalHandlers = null;

    private String archiveDir;

    static synchronized ProcessSmppServiceHandler getInstance() {
        if (instance == null) {
            instance = new ProcessSmppServiceHandler();
        }
        return instance;
    }

    private ProcessSmppServiceHandler() {
        // An empty or null global list is escalated as an error, but construction still completes.
        globalHandlers = ReplyHandler.getGlobalHandlers(3);
        if((globalHandlers == null) || (globalHandlers.size() == 0)) {
            (new CRMError(ErrorTypes.REPLY_HANDLERS_MISSING, "Smpp Receiver: no Global Reply Handlers found.")).escalate();
        }
    }

    /**
     * Handle a reply request.
     */
    public void handle(Storage request) {
        Debug.SRVV.println("ProcessSmppServiceHandler starting");
        CRMThread thread = CRMThread.current();

        // Each call reads a single object; null means the storage has nothing left, so it is
        // closed for reading and removed.
        SmppReceiverMessage msg = (SmppReceiverMessage)request.getNextObject();
        if (msg == null) {
            request.stopReading();
            request.getStorageManager().removeStorage(request);
            return;
        }

        if (msg.isDeliveryRcpt()) 
        {
            String msgId = msg.getDeliveryRcptMsgId();
            // An empty receipt id skips the lookup and leaves the message context as it arrived.
            if (msgId.length() > 0)
            {
//              Fetch the entry from customerqueuetable based on the smppMsgId
                CustomerQueueRow customerQueueRow = 
                    CustomerQueueTable.getInstance().getCustomerBySmppMsgId(msgId);
                // The receipt can arrive before the customer queue row carries the SMPP id, so the
                // storage is unfetched and no handler runs until a later attempt.
                if(customerQueueRow == null) 
                {
                    Debug.SRVV.println("Received a delivery rcpt but customer queue does not contain the smpp msg id, will retry again. MsgId = " + msgId);
                    request.getStorageManager().unfetchStorage(request);
                    return;
                }
//              set the context with the customerQueue based on the smppMsgId
                msg.getContext().setCustomerId(customerQueueRow.getCustomerID());
                msg.getContext().setInstanceId(customerQueueRow.getInstanceID());
                msg.getContext().setEventQueueId(customerQueueRow.getEventQueueID());
            }

        }
  
        //find out which handlers apply here
        msgHandlers = ReplyHandler.getMessageHandlers(msg.getContextInstanceID());
        // Company handlers are looked up with the same argument 3 used for the global handlers.
        companyHandlers = ReplyHandler.getCompanyHandlers(msg.getContextInstanceID(), 3);

        if ((msgHandlers == null) || (msgHandlers.size() == 0)) {
            Debug.SRVV.println("SMPP Receiver: no Message Reply Handlers found.");
        }
  
        if ((companyHandlers == null) || (companyHandlers.size() == 0)) {
            Debug.SRVV.println("SMPP Receiver: no Company Reply Handlers found.");
        }
  
        thread.updateStatus("Examining message");
  
        int result = 1;
        Debug.SRVV.println("Processing reply mails.");
        boolean committed = false;
        ReplyLogEntry logEntry = null;
        boolean logToProfiler = true;
        // Storage already marked processed skips the handlers and is treated as committed, so it
        // is only removed.
        if (!request.isProcessed())
        {
            // One transaction covers every handler run and the processed-count update; it is
            // committed or rolled back below and then closed.
            TransactionManager tmanager = Database.getDB().getTransactionManager();
            printOrder("Globals", this.globalHandlers);
            printOrder("Message", this.msgHandlers);
            printOrder("Company", this.companyHandlers);
            if (msg.getHandleCode() != ReplyHandlerRow.HANDLED) {
                VArray allHandlers = new VArray();
                allHandlers.append(this.globalHandlers);
                if ((msgHandlers != null) && (msgHandlers.size() != 0)) {
                    allHandlers.append(msgHandlers);
                }
                if ((companyHandlers != null) && (companyHandlers.size() != 0)) {
                    allHandlers.append(companyHandlers);
                }
                // Orders the merged list with compare, so handlers from all three sources run by
                // handle order rather than by source.
                allHandlers.sort(this, true);
                printOrder("Sorted...", allHandlers);
  
                int i = 0;
                // The loop ends as soon as the message is marked HANDLED or the list runs out.
                while (msg.getHandleCode() != ReplyHandlerRow.HANDLED && i < allHandlers.size()) {
                    ReplyHandler handler = (ReplyHandler) allHandlers.elementAt(i++);
                    if (handler != null) {
                        Debug.SRVV.println("SMPP Processor checking handler " + handler.getInfo());
                        try {
                            // result keeps the last handler's return value; a null entry in the
                            // list leaves the previous value in place.
                            result = handler.process(msg, tmanager);
                        } catch (RuntimeException ex) {
                            String filename = KcFile.archive(msg.toString(), this.archiveDir);
                            msg.setArchived(filename != null);
                            (new CRMError(ErrorTypes.SMPP_RECEIVE_FAILURE, "filename=" + filename, ex)).escalateError();
                            // A handler exception archives the message text, aborts the storage
                            // permanently and rolls back, yet the message is still counted as
                            // processed.
                            request.abortPermanently();
                            tmanager.rollback();
                            tmanager.close();
                            MailProcessor.incrementMessagesProcessed();
                            return;
                        }
                    }
  
                    // Example: handlers with orders 1, 5 and 9; order 1 returns HANDLED_CONTINUE,
                    // so only the handle code is set; order 5 returns HANDLED, so its id and type
                    // are recorded and order 9 never runs.
                    if(result == ReplyHandlerRow.HANDLED) {
                        Debug.SRV.println("Handled-- Cust: " + msg.getContextCustomerID() + " Inst: " + 
                            msg.getContextInstanceID() + " Event: " + msg.getContextEventQueueID() + " handler: " + 
                            handler.getHandlerID() + " Key: " + msg.getMatchedString());
                        msg.setHandlerID(handler.getHandlerID());
                        msg.setHandleType(handler.getHandleType());
                        msg.setHandleCode(result);
                        break;
                    } else if ((result == ReplyHandlerRow.HANDLED_CONTINUE) && 
                                  (msg.getHandleCode() != ReplyHandlerRow.HANDLED)) {
                        // HANDLED_CONTINUE records the code but lets later handlers still try the
                        // message.
                        msg.setHandleCode(result);
                    }
                 }//while loop ends here
  
            }
  
            // update the processed count on any received reply message
            request.updateProcessed(tmanager, 1);
  
            // Log the reply
            logToProfiler = logToProfiler(msg);
            if (logToProfiler) {
                logEntry = Logger.getInstance().createSmppProcessorLogEntry();
            }
  
            // Profiling is wanted but no log entry was created, so the work is rolled back;
            // committed stays false and the storage is unfetched for another attempt.
            if ((logEntry == null) && logToProfiler) {
                tmanager.rollback();
            } else {
                // committed takes the commit's own return value, so a failed commit also leads to
                // the unfetch branch.
                committed = tmanager.commit();
            }
            tmanager.close();
        }
        else {
            // Storage already marked processed skips the handlers and logging and is treated as
            // committed, so it is only removed.
            committed = true;
            logToProfiler = false;
        }//if
  
        if (committed) {
  
            if (logToProfiler) {
                // The email flag is cleared on the context before it is copied into the log entry.
                msg.getContext().setEmailFlag(false);
                logEntry.setMessageContext(msg.getContext());
                logEntry.setReason(msg.getMatchedString());
                logEntry.setMsgDlvryStatus(msg.getBouncedError());
                logEntry.setDateTimeReplied(msg.getDateReplied());
                logEntry.setReplyHandlerID(msg.getHandlerID());
                logEntry.setReplyType(msg.getHandleType());
  
                // assertSkip reports an invalid entry, and the isValid check below keeps an
                // invalid entry out of the log.
                Debug.assertSkip(logEntry.isValid(), "Log entry invalid: " + logEntry);
                if (logEntry.isValid()) {
                    Logger.getInstance().putSmppProcessorLog(logEntry);
                }
            }
            thread.updateStatus("Requesting deletion");
  
            // Uses the counter shared with the mail processor.
            MailProcessor.incrementMessagesProcessed();
            
            request.stopReading();
            // Only after a commit is the storage removed for good.
            request.getStorageManager().removeStorage(request);
        } 
        else {
            // Handing the storage back lets the same message be read again later.
            request.getStorageManager().unfetchStorage(request);
        }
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

        // Orders by handle order only: orders 2 and 7 give -1, 7 and 2 give 1, equal orders give
        // 0.
        return (h1.getHandleOrder() == h2.getHandleOrder()) ? 0 : ((h1.getHandleOrder() < h2.getHandleOrder()) ? -1 : 1);
    }

    /**
     * Tells whether profiler is to be updated or not.
     * Will be set to 'true' only if profiling is enabled and the message 
     * has a valid context.
     *
     * @return boolean True if profiling is enabled and the context is valid, false otherwise.
     */
    private boolean logToProfiler(SmppReceiverMessage msg) {
        // The null check short-circuits, so a message without a context is never asked isValid and
        // is not logged.
        return ProfilingEnabled.getInstance().getBoolean() && msg.getContext() != null && msg.getContext().isValid();
    }

    /**
     * Print given list for debugging
     */
    private void printOrder(String str, VArray list) {
        // The listing is only printed when the SRVV debug channel is verbose.
        boolean finest = Debug.SRVV.verbose;
  
        if (!finest)
            return;
  
        if (list == null){
            return;
        }
  
        Debug.SRVV.println(str);
        for(int i = 0; i < list.size(); i++) {
            ReplyHandler handler = (ReplyHandler)list.elementAt(i);
            Debug.SRVV.println(handler.getHandlerID() + " Order: " + handler.getHandleOrder());
        }
    }

}
