package com.soltedex.connect.server.cm;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;
import com.solritra.common.logging.Errors;
import com.solritra.common.logging.Log;
import com.soltedex.connect.common.bl.conversation.Message;
import com.soltedex.connect.common.bl.conversation.MessageBody;
import com.soltedex.connect.common.bl.conversation.PeriodicCampaign;
import com.soltedex.connect.common.bl.quiet.QuietPeriodLight;
import com.soltedex.connect.common.content.MessageHandler;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.BadTQException;
import com.soltedex.connect.common.db.BaseCustAttributesRow;
import com.soltedex.connect.common.db.BaseCustAttributesTable;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CustomerQueueTable;
import com.soltedex.connect.common.db.DataRow;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.InstanceQueueTable;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.db.InteractionTable;
import com.soltedex.connect.common.db.MessageRow;
import com.soltedex.connect.common.db.QuietPeriodRow;
import com.soltedex.connect.common.db.QuietPeriodTable;
import com.soltedex.connect.common.db.SendHandlerRow;
import com.soltedex.connect.common.db.SendHandlerTable;
import com.soltedex.connect.common.db.TQCustomer;
import com.soltedex.connect.common.db.TargetingQuery;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.TransientTQException;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.cm.CheckPausedStateIntervalSeconds;
import com.soltedex.connect.common.sysparam.cm.InstanceSyncIntervalSeconds;
import com.soltedex.connect.common.sysparam.cm.MaximumSendAttempts;
import com.soltedex.connect.server.aliaser.LinkAliaser;
import com.soltedex.connect.server.composer.Email;
import com.soltedex.connect.server.composer.MessageProtocol;
import com.soltedex.connect.server.composer.Smpp;
import com.soltedex.connect.server.service.Service;
import com.soltedex.connect.server.service.ServiceHandler;
import com.soltedex.connect.server.service.ServiceRequest;

import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * Primary service object for the Conversation Manager.
 * Once an instance is executing, executes the targeting rules
 * to pull and order a list of customers to recieve
 * the email.
 */
public class InstanceExecuteServiceHandler
        extends CRMObject
        implements ServiceHandler, Cloneable {
    //////////////////
    //// Private Fields
    private Service svcSendMsg;
    /** Instance currently being executed; taken from the incoming request in handle(). */
    private InstanceQueueRow iqr;
    /**
     * Messages handed to a send service during this execution; reset per handle() and read by
     * updateStatus() and abortExecution().
     */
    private int msgCount;

    //////////////////
    //// Constructors
    InstanceExecuteServiceHandler(Service svcSendMsg) {
        this.svcSendMsg = svcSendMsg;
        Debug.kcassert(this.svcSendMsg != null);
    }


    //////////////////
    //// Service Handler implementation
    @Override
    public void handle(ServiceRequest request) {
        // Requests arriving during a sync are dropped without any status change, leaving the row
        // for a later dispatch.
        if (ConversationManager.isFlushing()) {
            Debug.CM.println(" Execute Handler: Dropping request."
                    + " System Sync in progress.");
            return;
        }
        // Each request runs on its own clone, so iqr and msgCount are per request rather than
        // shared between threads handling this one service.
        try {
            ((InstanceExecuteServiceHandler) clone())
                    .handle(((InstanceServiceRequest) request).getInstanceQueueRow());
        } catch (CloneNotSupportedException e) {
            Debug.kcassert(false);
        }
    }

    ///////////////
    // Private Methods
    private void handle(InstanceQueueRow iqr) {
        msgCount = 0;
        this.iqr = iqr;


        Debug.CMV.println("Execute Handler: " + iqr.getBrief());
        // The pending flag is cleared before execution; updateStatus() later treats a recyclable
        // row that is pending again as requiring a reschedule.
        if (iqr.isPending()) {
            //TODO make this 1 atomic operation! (DB update at the same time as setting local var)
            iqr.setPending(false);
            iqr.update();
        }

        boolean success;
        success = executeInstance(true);

        // recurring campaign changes
        if (success && iqr.isRecyclable()) {
            // A recyclable instance gets a second pass with firstAttempts false, which sends
            // through the mail cleanup service.
            success = executeInstance(false);
        }

        Debug.CM.println(" Execute Handler: Finished." + " count=" + msgCount
                + " " + iqr.getBrief());
        // Spins until the final status commits; if the commit never succeeds this loop does not
        // end. It is skipped entirely on failure, since the escalation paths already wrote a
        // status.
        while (success && !updateStatus()) {
            // keep trying until update succeeds
            // TODO should exit if the updateStatus cannot succeed.
        }
    }

    //Needing the MessageBody classes breaks the separation between BL and layer technology.
    private void reparseAndValidateMessage() {

        //Step 1: Reparse the URL content
        MessageRow messageRow = iqr.getInteraction().getMessage();
        Message message = new Message(messageRow,
            new PeriodicCampaign(messageRow.getCampaign()));
        MessageHandler mh = new MessageHandler(message.getID());
        VArray _mBodies = message.getBodies();
        for (int i = 0; i < _mBodies.size(); i++) {
            MessageBody body = (MessageBody) _mBodies.elementAt(i);
            body.parseMsgItems(mh);
        }
        //Step 2: Validate the content again. We could skip this step the URL didn't change.
        message.validateAllItems();

    }

    //////////////////////////////////////////////////////////////////
    // recurring campaign changes
    //
    // This method contains the code for legacy, single send interactions, as well as
    // for first attempts and original instances.  Seedlist changes for recurring
    // campaigns made this method complex.  Proceed with care!

    /**
     * Executes an instance to a customer list. The boolean argument can be used to specify
     * if this is the "first attempt" or another attempt. For non-recurring campaigns the
     * behavior is as before. For recurring campaigns, the initial call with firstAttempts
     * set to true is for the original instance of the campaign. If that call succeeds,
     * the method is called again with firstAttempts set to false, which hands the messages
     * to the mail cleanup service instead of the regular send service.
     *
     * @param firstAttempts an indicator of first attempt
     * @return true if the customer list was processed, false on error or abort
     */
    private boolean executeInstance(boolean firstAttempts) {
        // Quiet periods are read once per execution and the same list is attached to every
        // outgoing message.
        VArray quietPeriodLights = getQuietPeriodsLightsForCurrentIqr();

        boolean incrementedAttempt = false;
        if (iqr.isRecyclable()) {
            // The second pass reloads the row so it sees the status and attempt values saved by
            // the first pass.
            if (!firstAttempts) {
                // Reload InstanceQueue Row to ensure status is updated.
                iqr = (InstanceQueueRow) InstanceQueueTable.getInstance().getRow(
                    iqr.getID());
            }
            incrementedAttempt = incrementRecyclableExecutionAttempt(iqr);
        }

        TargetingQuery tq = null;
        TQCustomer tqc = null;
        int tryCount = 0;

		long timeTakenToReadCQ = 0;
		long starttime = 0;



        // Url Changes : Reparse content if this is a existing interaction and reparse content flag is set,
        // We do it every time as there is a possibility that email was successfully sent in previous attempt
        // before flag was on
        if (iqr.getInteraction().getCampaign().getType() == CampaignRow.PERIODIC_CAMPAIGN &&
                iqr.getMessage().hasReparseContentFlag() &&
                InstanceQueueTable.getInstance().getCountByMessage(
                iqr.getMessage()) > 1) {
            if (Debug.LA.isEnabled()) {
                Debug.LA.println("Reparsing links for recurring campaign");
            }
            reparseAndValidateMessage();

            if (Debug.LA.isEnabled()) {
                Debug.LA.println(
                    "Sending clear content cache command with link cache update");
            }

            // The second date is 10 seconds in the past.
            LinkAliaser.getInstance().updateCacheNoReSchedule(new Date(),
                new Date(new Date().getTime() - 10000));

        }

        while (true) {
            // A fresh query is built on every retry because the failed one has been closed.
            tq = new TargetingQuery(iqr, firstAttempts);
            try
            {
                starttime = System.currentTimeMillis();
                tqc = tq.getNextCustomer();
                timeTakenToReadCQ = (System.currentTimeMillis() - starttime);
            }
            catch (BadTQException ex) {
                // Each escalation loop spins until its status commit succeeds, and then the
                // instance stops for this run.
                while (!escalateBadTQ(ex)) {}
                tq.close();
                return false;
            }
            catch (TransientTQException ex) {
                while (!escalateTransientTQ()) {}
                tq.close();
                return false;
            }
            catch (RuntimeException ex) {
                tq.close();
                // Unexpected runtime errors are retried; the fourth failure (tryCount already 3)
                // disables the instance through escalateBadTQ.
                if (tryCount++ > 2) {
                    while (!escalateBadTQ(ex)) {}
                    return false;
                } else {
                    Errors.println(Util.getStackTrace(ex));
                }
                continue; // retry targeting query
            }

            // we managed to get here without error
            if (incrementedAttempt) {
                if (tqc != null) {
                    // recurring campaign changes
                    // If the increment attempt was successful, we want to mark
                    // the instance queue row as tentatively incremented.  This
                    // means if the server dies now, syncing can still occur to
                    // decrement the attempt count.  Since we are successful with
                    // our increment, set the last incremented date so that
                    // we don't try and increment it again.  Therefore sync
                    // will be successful.
                    iqr.update();
                    Debug.CM.println(" Execute Handler: Updated execution attempt"
                            + " for recyclable instance." + " (new execution attempt="
                            + iqr.getExecutionAttempt() + ") - " + iqr.getBrief());
                } else {
                    // The reason we don't get the next customer immediately is because
                    // it is expensive.  However, we need to know if a customer is found
                    // before we mark the instance as being tentatively incremented.  Since
                    // no customer was found, and we can't leave the instance as being
                    // tentatively incremented, we must decrement the attempt back to
                    // what it was to make sure the state is correct.
                    DataRow.discard(iqr);
                    iqr = (InstanceQueueRow) InstanceQueueTable.getInstance().getRow(
                        iqr.getID());
                    Debug.CMV.println(
                        "Execute Handler: No customers, dropping updated execution attempt"
                            + " for recyclable instance."
                            + " (execution attempt back to=" + iqr.getExecutionAttempt()
                            + ") - " + iqr.getBrief());
                }
            }


            //Steps to set if a customer is from the seedlist when sending a campaign
            //only require the existence of this list of longs. These are IDs from from
            //the customer_base_table which are required to exist in the customer_queue_table.
            List<Long> list = CustomerQueueTable.getInstance().getSeedlistCustomersForInstance(iqr);

            try {
                long msLastCheck = 0;
				starttime = System.currentTimeMillis();
                while (tqc != null) {
                    long msDiff = CheckPausedStateIntervalSeconds.getInstance()
                            .getMillis();
                    // The pause check runs at once on the first customer (msLastCheck is 0) and
                    // afterwards at most once per configured interval.
                    if (CRMTime.getCurrentMillis() - msLastCheck > msDiff) {
                        if (abortExecution()) {
                            // abortExecution() has already saved status 30; the finally block
                            // still closes the query.
                            return false; // bail out if paused
                        }
                        msLastCheck = System.currentTimeMillis();
                    }

                    tqc.getSMSNumber();
                    tqc.getEmailClientCode();

                    //TODO: we should have a constructor that decides the correct Class depending on what data
                    // is available.

                    // Decide whether to send SMS message or Email message
                    MessageProtocol msg = createMessageProtocol(tqc);

                    //recurring campaign changes
                    // If the current customer is a member of the seedlist, set the from seedlist
                    // flag to true.

                    if (list.contains(tqc.getCustomerID())) {
                        msg.setFromSeedlist(true);
                        Debug.CM.println("Marked customer with id "
                                + tqc.getCustomerID() + " as being from the campaign's seedlist.");
                    }

                    msg.setQuietPeriods(quietPeriodLights);
                    // A refused send stops the whole loop but still returns true, so
                    // updateStatus() decides what comes next from msgCount.
                    if (!sendMsg(msg, firstAttempts)) {
                        break;
                    }
					// The following if statement will take care of the scenario
					// where a pause is hit during a processing run.
					if (ConversationManager.isFlushing()) {
						Debug.CM.println(" Execute Handler: Dropping request."
										 + " System Sync in progress.");
						break;
					}

                    tqc = tq.getNextCustomer();
                }
				long timeToSendMsgs = (System.currentTimeMillis() - starttime);
                Debug.CM.println(
                        "Execution Handler: Instance Id = " +
                        iqr.getID() + ""
                        + " , attempted number of emails/sms = " + msgCount +
                        ", time taken to read customer queue = " + timeTakenToReadCQ +
                        " , time taken to send the emails/sms to MailSender/SMPPSender = " +
                        timeToSendMsgs
                        );

                return true; // exit loop
            } catch (Exception ex) {
                if (!(ex instanceof TransientTQException)) {
                    Errors.println(Util.getStackTrace(ex));
                }

                while (!escalateTransientTQ()) {}

                return false;
            } finally {
                tq.close();
            }
        } // while( true )
    }

    /**
     * @return boolean true if the instance queue row attempt count has been updated
     */
    private boolean incrementRecyclableExecutionAttempt(
            InstanceQueueRow iqr) {
        Debug.kcassert(iqr.isRecyclable(), "This is not a recyclable instance!");

        boolean incrementAttempt = false;
        //recurring campaign changes.
        // Because the instance queue can be pooled amongst the cluster, and
        // also garbage collected (reloaded from the DB), it isn't safe
        // to just always incremenet the execution attempt.  So we only
        // update it if it hasn't been tentatively updated within the
        // sync interval.  Most of the time, this will result in it only
        // being updated once per sync interval.
        Date lastIncremented = iqr.getLastIncrementedExecutionAttemptDate();
        // Increments only if never incremented or last incremented more than one sync interval
        // ago, so repeated or clustered executions within that interval share one attempt number.
        if (lastIncremented == null ||
                (lastIncremented.getTime() < (CRMTime.getCurrentMillis() -
                InstanceSyncIntervalSeconds.getInstance().getMillis()))) {
            Debug.CMV.println("Execute Handler: Tentatively updating"
                    + " execution attempt for recyclable instance."
                    + " (old execution attempt=" + iqr.getExecutionAttempt() + ", last incremented="
                    + lastIncremented + ") - " + iqr.getBrief());

            iqr.setExecutionAttempt(iqr.getExecutionAttempt() + 1);
            iqr.setLastIncrementedExecutionAttemptDate(CRMTime.getCurrentDate());
            incrementAttempt = true;
        }

        Debug.CMV.println("Execute Handler: Executing recyclable instance"
                + " - " + iqr.getBrief() + " (" + iqr.toStringRecyclableDebug() + ")");
        // An attempt not above the last synced one is escalated as error 3005 but execution still
        // goes on.
        if (iqr.getExecutionAttempt() <= iqr.getLastSyncedExecutionAttempt()) {
            new CRMError(ErrorTypes.INTERNAL_INCONSISTENCY,
                     "Current execution attempt ("
                     + iqr.getExecutionAttempt() + ") not larger than last"
                     + " synced attempt (" + iqr.getLastSyncedExecutionAttempt()
                     + ") for recyclable event instance"
                     + " - " + iqr.getBrief() + " (" + iqr.toStringRecyclableDebug() + ")").
                    escalate();
        }

        return incrementAttempt;
    }


    // Sends an Email or SMS message through the matching service
    private boolean sendMsg(MessageProtocol protocolObj, boolean firstAttempts) {


        Service svc = null;
        msgCount++;

		// The cleanup service may be unavailable; a null service is reported as full and the
		// message is dropped, while msgCount has already counted it.
		if (!firstAttempts) {
			svc = InstanceManager.getMailCleanupService();
			if( svc == null )
			{
            	Debug.CM.println(" Execute Handler: Dropping email/SMS."
                             + " Service is full." );

            	return false;
			}
        } else {
            svc = svcSendMsg;
        }

        // Sent counters go up when the service accepts the request, not when delivery happens.
        if (svc.request(protocolObj)) {
            if (protocolObj instanceof Email) {
                ConversationManager.incrementEmailsSent();
            } else {
                ConversationManager.incrementSMSsSent();
            }
            return true;
        } else {
            Debug.CM.println(
                    " Execute Handler: Email/SMPP service request failed.");
            return false;
        }
    }

    private boolean updateStatus() {
        TransactionManager tm = Database.getDB().getTransactionManager();

        //recurring campaign changes.
        // The iqr data local var is loaded once when a handle() is dispatched.  This object
        // is cloned so there is one per thread.  Thread A will load it, and thread B will
        // clone it.  If Thread A executes first then decrements the execution attempt, Thread B
        // will also execute (since the flag hasn't been set) and then
        // mark the instance as completed.  When the cache is then dispatched out for processing
        // again (during sync), the iqr is marked as being in completed state (50), so won't be
        // processed.  Seed customers were already queue, and the attempt number couldn't
        // be decremented.  Therefore, reload the data once more before setting it's end state
        // as it cannot really be trusted with the flags.
        iqr = (InstanceQueueRow) InstanceQueueTable.getInstance().getRow(iqr.getID());

        // Defaults are 50 here, 30 for rescheduling and 60 for finished; recyclable rows pick one
        // of these by the branches below.
        int instanceStatus = 50;
        if (iqr.isRecyclable()) {
            // Because isPending will always be set (upon loading from the
            // DB) before being executed, this means there was no problem.
            // Therefore we don't need to schedule it again for retry.
            if (iqr.isPending()) {
                instanceStatus = 30;
            } else if (CustomerQueueTable.getInstance()
                    .isCustomerLeftToSend(iqr)) {
                // Customers still queued: retry in 5 minutes. None left but before the recycle end
                // date: retry in one day.
                instanceStatus = 30;
                // Let's continue processing the rest of the stuff within 5 minutes,
                // rather than waiting till the next day.
                iqr.setNextDueDate(CRMTime.addMinutesToDate(CRMTime.getCurrentDate(), 5));
            } else if (!iqr.isPassedEndRecycleDate()) {
                instanceStatus = 30;
                // Don't start here every 5 minutes for a day or so.  Schedule it before
                // the target date.
                iqr.setNextDueDate(CRMTime.addDaysToDate(CRMTime.getCurrentDate(), 1));
            } else {
                instanceStatus = 60;
            }
        } else {
            // With nothing sent, a non-recyclable instance either finishes or backs off by send
            // attempt; the backoff index is sendAttempt minus 1 after isLastSendAttempt has
            // incremented it.
            if (msgCount == 0) {
                if (PassCounter.isLastSendAttempt(iqr)) {
                    instanceStatus = 60;
                } else {
                    instanceStatus = 30;
                    iqr.setNextDueDate(new Date(ConversationManager.getSendBackoff(
                            iqr.getSendAttempt() - 1)));
                }
            } else if (PassCounter.isLastSendPass(tm, iqr)) {
                instanceStatus = 60;
            }
        }

        iqr.setStatus(instanceStatus);



        // Recyclable instances that sent nothing keep their previous last execute date.
        if (!iqr.isRecyclable() || msgCount > 0) {
            iqr.setLastExecuteDate(CRMTime.getCurrentDate());
        }

        iqr.update(tm);

        try {
            return tm.commit();
        } finally {
            tm.close();
        }
    }

    /**
     * The instance (101) and its interaction (6) are disabled in one transaction; the error is
     * escalated even if the commit fails, and the commit result drives the caller's retry loop.
     */
    private boolean escalateBadTQ(Exception ex) {
        TransactionManager tm = Database.getDB().getTransactionManager();
        iqr.setStatus(InstanceQueueRow.DISABLED_DURING_EXECUTE);
        iqr.setLastExecuteDate(CRMTime.getCurrentDate());
        iqr.update(tm);

        InteractionRow inter = iqr.getInteraction();
        inter.setStatus(6);
        inter.update(tm);

        boolean returnValue = false;
        try {
            returnValue = tm.commit();
        } finally {
            tm.close();
        }

        CampaignRow campRow = inter.getCampaign();

        String mesg = "Message \"" + inter.getName() + "\" (id="
                    + inter.getID() + ") " +
                    "from Campaign \"" + (campRow != null ?
                                          campRow.getName() : "NULL") + "\" "
                    + "(id=" + (campRow != null ? Long.toString(campRow.getID())
                                             : "NULL")
                    + ") has been disabled and will "
                    + "send no further email/sms messages until corrected manually. "
                    + "Instance id=" + iqr.getID()
                    + " has also been "
                    + "disabled.";

        new CRMError(ErrorTypes.INSTANCE_FAILURE, mesg, ex).escalate();

        return returnValue;
    }

    private boolean escalateTransientTQ() {
        TransactionManager tm = Database.getDB().getTransactionManager();

        // Transient failures leave recyclable instances rescheduled (30) and mark others 50.
        if (iqr.isRecyclable()) {
            iqr.setStatus(InstanceQueueRow.EXECUTABLE);
        } else {
            iqr.setStatus(InstanceQueueRow.EXECUTED);
        }
        iqr.setLastExecuteDate(CRMTime.getCurrentDate());
        iqr.update(tm);

        try {
            return tm.commit();
        } finally {
            tm.close();
        }
    }


    /**
     * recurring campaign changes
     * Returns the list of quiet period lights that will be set for each
     * outbound message for this instanceQueueRow.
     */
    public VArray getQuietPeriodsLightsForCurrentIqr() {
        VArray quietPeriodLights = new VArray();

        VArray quietPeriodRows = QuietPeriodTable.getInstance().
                getQuietPeriodRowsForInstance(iqr);

        QuietPeriodRow quietPeriodRow = null;
        for (int i = 0; i < quietPeriodRows.size(); i++) {
            quietPeriodRow = (QuietPeriodRow) quietPeriodRows.elementAt(i);
            quietPeriodLights.addElement(new QuietPeriodLight(quietPeriodRow));
        }
        return quietPeriodLights;
    }

    /**
     * PassCounter is used for counting how many times the InstanceQueue passed
     * over the query in a single send attempt.  After more than five passes the
     * send attempt is advanced, and once the last send attempt is reached the
     * instance is reported as done.
     */
    static class PassCounter
            extends CRMObject {
        /**
         * Keyed by the row object itself and shared by all handlers; an entry is removed whenever
         * isLastSendAttempt runs.
         */
        static Hashtable InstanceDirectory = new Hashtable();
        private int passCount = 0;
        private int sendAttempt;

        private PassCounter(InstanceQueueRow iqr) {
            sendAttempt = iqr.getSendAttempt();
            InstanceDirectory.put(iqr, this);
        }

        static boolean isLastSendPass(TransactionManager tm, InstanceQueueRow iqr) {
            PassCounter pc = (PassCounter) InstanceDirectory.get(iqr);
            if (pc == null) {
                pc = new PassCounter(iqr);
            }

            Debug.kcassert(pc.sendAttempt == iqr.getSendAttempt(),
                           "Instance send attempt number is out of sync ("
                           + pc.sendAttempt + " != " + iqr.getSendAttempt() + ")");

            // The sixth and later calls for the same attempt (passCount 5 or more before
            // increment) advance the customer queue's send attempt, unless the last attempt is
            // already reached.
            if (pc.passCount++ >= 5) {
                Log.println("Exceeded re-execute limit for single send attempt."
                            + iqr);
                if (isLastSendAttempt(iqr)) {
                    return true;
                }
                CustomerQueueTable.getInstance().adjustSendAttempt(tm, iqr);
            }

            return false;
        }

        /**
         * Increments the row's send attempt as a side effect, so calling it twice advances two
         * attempts; true when the maximum is reached or no customers remain.
         */
        static boolean isLastSendAttempt(InstanceQueueRow iqr) {
            InstanceDirectory.remove(iqr);
            if (iqr.incrementSendAttempt() < MaximumSendAttempts.getInstance().getInt()) {
                if (CustomerQueueTable.getInstance().isCustomerLeftToSend(iqr)) {
                    return false;
                }
            }
            return true;
        }
    }

    private boolean abortExecution() {
        InteractionRow interRow = (InteractionRow) InteractionTable.getInstance()
                .getRow(iqr.getInteractionID());
        // Paused interactions get status 30 so the instance runs again once resumed.
        if (interRow.isPaused()) {
            Debug.CM.println(" Execute Handler: Aborting sending of emails/sms because the interaction"
                             + " has been paused. " + iqr.getBrief());
            TransactionManager tm = Database.getDB().getTransactionManager();
            iqr.setStatus(InstanceQueueRow.EXECUTABLE);
            if (!iqr.isRecyclable() || msgCount > 0) {
                iqr.setLastExecuteDate(CRMTime.getCurrentDate());
            }

            iqr.update(tm);
            try {
                tm.commit();
            } finally {
                tm.close();
            }
            return true;
        }
        return false;
    }

    private MessageProtocol createMessageProtocol(TQCustomer tqc) {
        MessageProtocol msgProtocol = null;
        int msgSendingMode = iqr.getInteraction().getMsgSendingMode();
        // SMS is used for sending modes 1 or 2 when a send handler is set or the customer has a
        // non-empty SMS number; all else goes as email.
        if (((msgSendingMode == 1) ||
             (msgSendingMode == 2)) &&
            ((iqr.getInteraction().getSendHandlerId() != 0)
             || (tqc.getSMSNumber() != null && tqc.getSMSNumber().length() > 0))) {
            msgProtocol = new Smpp(tqc, iqr);
        } else {
            msgProtocol = new Email(tqc, iqr);
        }

        // Now if SendHandler requires an explicit override attribute for getting the
        // recipient's address, set that pseudo address to the msgProtocol object

        SendHandlerRow sendHandler = (SendHandlerRow) SendHandlerTable.getInstance()
                .getRow(iqr.getInteraction().getSendHandlerId());
        // A send handler with an address attribute overrides the recipient address with that
        // customer attribute, when the customer has one.
        if (sendHandler != null && sendHandler.getAddressAttributeID() != 0) {
            AttributeRow attribute = (AttributeRow) AttributeTable.getInstance()
                    .getRow(sendHandler.getAddressAttributeID());
            BaseCustAttributesRow custAttribute =
                    BaseCustAttributesTable.getInstance(
                    attribute)
                    .getRow(tqc.getCustomerID(), attribute);
            if (custAttribute != null) {
                msgProtocol.setChannelAddress(custAttribute.getValue());
            }
        }

        return msgProtocol;
    }
}
