/*
 * Picks a winning message for automated interactions whose trials have run, and records it on the
 * interaction row. Each call to process fetches a batch of pending interactions and handles each
 * one in its own transaction. The winner type decides the choice: either an existing trial
 * instance that leads on subject, content or both, or a new copy that joins the best content with
 * the best subject and sender. Without an effective date, the thresholds must be met until the
 * threshold date passes; after that, or once an effective date has passed, the winner is chosen
 * without them.
 */
package com.soltedex.connect.server.cm;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.DataTable;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.InstanceQueueTable;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.db.InteractionTable;
import com.soltedex.connect.common.db.MessageRow;
import com.soltedex.connect.common.db.MessageTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.content.PrioritizeEmailOpenRate;
import com.soltedex.connect.server.lib.CRMThread;

import java.util.Date;

class AutoInteractionManager extends CRMObject
{
    /**
     * Reports the same text to the running thread and to the conversation manager's status helper.
     */
    private static void updateStatus(String status)
    {
        CRMThread.current().updateStatus(status);
        ConversationManager.updateCMStatus(status);
    }
    
    /**
     * Returns how many interactions got a winning message in this pass; each processInteraction
     * call adds 0 or 1, so an empty batch gives 0.
     */
    static int process()
    {
        int ops = 0;
        updateStatus("Automatic Interaction -> Interaction");
		DataTable.setDefaultProcess("CE");
        
        // get pending auto interaction(s)
        VArray pendingInteractions = InteractionTable.getInstance().getPendingAutoInteractions(BATCH_SIZE);
        for(int i=0;i<pendingInteractions.size(); i++)
            ops += processInteraction((InteractionRow)pendingInteractions.elementAt(i));
        return ops;
    }
    
    /**
     * Passed to getPendingAutoInteractions as the batch size for one pass.
     */
    private static final int BATCH_SIZE = 5;
    
    /**
     * Returns 1 when a winning message ID was set and 0 otherwise. Every path writes the update
     * date, updates the row, commits and closes. Any message row created by getMixedWinner uses
     * the same transaction, so it is committed together with the interaction change.
     */
    private static int processInteraction(InteractionRow interRow)
    {
        int processed = 0; // 0 - no winning message; 1 - winning message has been set
        TransactionManager tm = Database.getDB().getTransactionManager();
        
        Date effectiveDate = interRow.getEffectiveDate();
        Date thresholdEffectiveDate = interRow.getThresholdDate();
        
        if (Debug.CMV.isEnabled())
        {
             Debug.CMV.println("AIM: Processing Interaction: " + interRow.getID() +
                    "; Segment: " + interRow.getSegmentID() +
                    "; Effective Date: " + effectiveDate +
                    "; Threshold Date: " + thresholdEffectiveDate +
                    "; Winner Type: " + interRow.getWinnerType() +
                    "; Subject Threshold: " + interRow.getSubjectThreshold() +
                    "; Content Threshold: " + interRow.getContentThreshold());
        }
        
        Date now = CRMTime.getCurrentDate();
        if (effectiveDate != null)
        {
            // A fixed effective date that has passed means the winner is picked without
            // thresholds; a future one leaves only the update date changed.
            if (effectiveDate.before(now))
            {
				long msgId = getWinningMessageID(interRow, tm, false);
				if (msgId > 0)
                {
                    processed = 1;
                    interRow.setMessageID(msgId);
                    interRow.setNextDueDate(now);
				}
				else
				{
					// Status 6 is set when no winner is found even without thresholds.
					interRow.setStatus(6);
				}
			}
        }
        else
        {
            // in this case effectiveDate is null
            // get the winner here; if there is a winner then update the effective date to the currentdate;
            // if there's no winner then check the threshold date against the current date; if threshold date has
            // expired then get the winner (regardless of the subject/content threshold; if there's a winner then update
            // effective date to the current date else update the interaction status.
            long msgId = getWinningMessageID(interRow, tm, true);
            // A winner that already meets the thresholds also fixes the effective date to now, so
            // the row no longer takes this branch.
            if (msgId> 0)
            {
                processed = 1;
                interRow.setMessageID(msgId);
                interRow.setEffectiveDate(now);
                interRow.setNextDueDate(now);
            }
            else
            {
                // With no threshold winner, the row waits unless the threshold date has passed.
                // For example, with a threshold date of yesterday, the pick is retried with
                // checkThreshold false. A null threshold date keeps the row waiting.
                if (thresholdEffectiveDate != null && thresholdEffectiveDate.before(now))
                {
                    msgId = getWinningMessageID(interRow, tm, false);
                    if (msgId > 0)
                    {
                        processed = 1;
                        interRow.setMessageID(msgId);
                        interRow.setEffectiveDate(now);
                        interRow.setNextDueDate(now);
                    }
                    else
                    {
                        interRow.setStatus(6);
                    }
                }
            }
        }
        interRow.setUpdateDate(CRMTime.getCurrentDate());
        interRow.update(tm);
        tm.commit();
        tm.close();
        return processed;
    }
    
    
    /**
     * Winner type 1 reuses an existing instance's message and 2 builds a mixed one; any other
     * value returns 0, which the caller treats as no winner.
     */
    private static long getWinningMessageID(InteractionRow inter, TransactionManager tm, boolean checkThreshold)
    {
        int winnerCriteria = inter.getWinnerType();
        long winner = 0;
        switch(winnerCriteria)
        {
            case 1:
                winner = getSingleWinner(inter, tm, checkThreshold);
                break;
            case 2:
                winner = getMixedWinner(inter, tm, checkThreshold);
                break;
        }
        return winner;
    }
    
    /**
     * Returns the message ID of an instance-queue row picked from the subject and content winner
     * lists, whose elements are Long row IDs, or 0 if no row is picked. When the operator is not
     * 2, the pick must appear in both lists.
     */
    private static long getSingleWinner(InteractionRow inter, TransactionManager tm, boolean checkThreshold)
    {
        // winner is the message with either best subject or best content based on the logical operator;
        // for an interaction with logical operator = AND - content and subject winner must be the same message with metrics
        // above the threshold; for an interaction with logical operator = OR - either content or subject winner must be the 
        // same message with metrics above the threshold.
        
        boolean selectWinnerWithPriorityForOpenRate = PrioritizeEmailOpenRate.getInstance().getBoolean();
        // True for operator 2, which lets one list decide; the debug line prints its negation as
        // needing both thresholds.
        boolean logicalOpCriteria = (inter.getLogicalOperator() == 2);
        if (Debug.CMV.isEnabled()) Debug.CMV.println("AIM: Winner need to satisfy both subject and content threshold: " + 
            !logicalOpCriteria + "; With priority given for Email Open Rate: " + selectWinnerWithPriorityForOpenRate);
        InstanceQueueRow iqRow = null;
        VArray subWinners = InteractionTable.getInstance().getSubjectWinnersFromAllTrials(inter, tm, checkThreshold, logicalOpCriteria);
        int subWinnerSize = subWinners.size();
        if (Debug.CMV.isEnabled()) Debug.CMV.println("AIM: getSingleWinner - Interaction: " + inter.getID() + " has #" + subWinnerSize + " subject winners");
        // When both lists are required, an empty subject list ends the search before content
        // winners are fetched.
        if (!logicalOpCriteria && subWinnerSize == 0)
            return 0;
        
        // With operator 2 and open-rate priority, the first subject winner wins at once; if its
        // row is missing, the search goes on.
        if(logicalOpCriteria && selectWinnerWithPriorityForOpenRate && subWinnerSize > 0)
        {
            // winner based on subject - this has the highest precedence in this criteria
             iqRow = (InstanceQueueRow)InstanceQueueTable.getInstance().
                            getRow(((Long) subWinners.elementAt(0)).longValue());
            if(iqRow != null)
            {
                if (Debug.CMV.isEnabled()) Debug.CMV.println("AIM: 1. Winning instance [subject Winner]: " + iqRow.getID());
                return iqRow.getMessageID();
            }
            
        }
     
        VArray conWinners = InteractionTable.getInstance().getContentWinnersFromAllTrials(inter, tm, checkThreshold, logicalOpCriteria);
        int conWinnerSize = conWinners.size();
        if (Debug.CMV.isEnabled()) Debug.CMV.println("AIM: getSingleWinner - Interaction: " + inter.getID() + " has #" + conWinnerSize + " content winners");
        if (!logicalOpCriteria && conWinnerSize == 0)
            return 0;
        // With operator 2, only two empty lists mean there is no winner.
        if (logicalOpCriteria && (conWinnerSize == 0) && subWinnerSize == 0)
            return 0;
        
        // With operator 2, the order is: the first content winner if priority is off and content
        // winners exist, else the first subject winner, else the first content winner. A lookup
        // that finds no row falls through to the common-ID loops below.
        if (logicalOpCriteria)
        {
            if(!selectWinnerWithPriorityForOpenRate && conWinnerSize > 0)
            {
                iqRow = (InstanceQueueRow)InstanceQueueTable.getInstance().
                                getRow(((Long) conWinners.elementAt(0)).longValue());
                if (iqRow != null)
                {
                    if (Debug.CMV.isEnabled()) Debug.CMV.println("AIM: 1. Winning instance [content winner]: " + iqRow.getID());
                    return iqRow.getMessageID();
                }
            }
            else if(subWinnerSize > 0)
            {
                iqRow = (InstanceQueueRow)InstanceQueueTable.getInstance().
                                getRow(((Long) subWinners.elementAt(0)).longValue());
                if (iqRow != null)
                {
                    if (Debug.CMV.isEnabled()) Debug.CMV.println("AIM: 2. Winning instance [subject Winner]: " + iqRow.getID());
                    return iqRow.getMessageID();
                }
            }
            else if (conWinnerSize > 0)
            {
                iqRow = (InstanceQueueRow)InstanceQueueTable.getInstance().
                                getRow(((Long) conWinners.elementAt(0)).longValue());
                if (iqRow != null)
                {
                    if (Debug.CMV.isEnabled()) Debug.CMV.println("AIM: 2. Winning instance [content winner]: " + iqRow.getID());
                    return iqRow.getMessageID();
                }
            }
            else
                return 0;
        }
        
        // Pick the instance that matches common for both subject and content winners.
        if(selectWinnerWithPriorityForOpenRate)
        {
            // Open-rate priority walks the subject list in order and takes the first ID also found
            // in the content list, compared by Long equality. For example, with subjects [11, 12]
            // and contents [12, 11], the pick is 11.
            for(int i=0; i < subWinnerSize; i++)
            {
                if (conWinners.contains(subWinners.elementAt(i)))
                {
                    iqRow = (InstanceQueueRow)InstanceQueueTable.getInstance().
                                getRow(((Long) subWinners.elementAt(i)).longValue());
                    if (iqRow != null)
                    {
                        if (Debug.CMV.isEnabled()) Debug.CMV.println("AIM: 3. Winning instance [subject winner]: " + iqRow.getID());
                        return iqRow.getMessageID();
                    }
                }
            }
        }
        else
        {
            // Without priority, the content list sets the order, so subjects [11, 12] and contents
            // [12, 11] give 12.
            for(int i=0; i < conWinnerSize; i++)
            {
                if (subWinners.contains(conWinners.elementAt(i)))
                {
                    iqRow = (InstanceQueueRow)InstanceQueueTable.getInstance().
                                getRow(((Long) conWinners.elementAt(i)).longValue());
                    if (iqRow != null)
                    {
                        if (Debug.CMV.isEnabled()) Debug.CMV.println("AIM: 3. Winning instance [content winner]: " + iqRow.getID());
                        return iqRow.getMessageID();
                    }
                }
            }
        }
        return 0;
    }
    
    /**
     * Returns the existing ID when both winners are the same message, otherwise the ID of a new
     * message; a missing winner of either kind gives 0.
     */
    private static long getMixedWinner(InteractionRow inter, TransactionManager tm, boolean checkThreshold)
    {
        // get the subject winner and the content winner and create a new message row for the specified
        // interaction with the same contents as the content winner but with subject same as the subject winner.
        MessageRow subjectWinner =
            InteractionTable.getInstance().getSubjectWinnerFromCandidateTrials(inter, tm, checkThreshold);
        if (subjectWinner == null)
        {
            return 0;
        }
        
        if (Debug.CMV.isEnabled()) Debug.CMV.println("AIM: getMixedWinner: Subject winner message: " + subjectWinner.getID());
        
        MessageRow contentWinner =
            InteractionTable.getInstance().getContentWinnerFromCandidateTrials(inter, tm, checkThreshold);
        if (contentWinner == null)
        {
            return 0;
        }
        
        if (Debug.CMV.isEnabled()) Debug.CMV.println("AIM: getMixedWinner: Content winner message: " + contentWinner.getID());
        
        
        if(contentWinner == null || subjectWinner == null) return 0;
        if(contentWinner.getID() == subjectWinner.getID()) return contentWinner.getID();
        
        // create a new message and return its id.
        MessageRow msgRow = MessageTable.getInstance().copyMessageRow(contentWinner, tm);
        // The copy keeps the content winner's body but takes the sender, subject and receiver
        // names from the subject winner, and is named after the interaction.
        msgRow.setSenderID(subjectWinner.getSenderID());
        msgRow.setSubject(subjectWinner.getSubject());
        msgRow.setName("Winner - " + inter.getName());
        msgRow.setReceiverNames(subjectWinner.getReceiverNames());
        msgRow.update(tm);
        
        // A mail farm ID of 0 leaves the interaction unchanged; a non-zero one is saved when
        // processInteraction updates the row.
        long mailfarmID = InteractionTable.getInstance().getMailFarmID(inter, contentWinner);
        if (mailfarmID == 0)
        {
                    if (Debug.CMV.isEnabled()) Debug.CMV.println("Unknown mail farm for Automated Interaction " + 
                    inter.getID() +
                    " winner message " + contentWinner.getID());
        }
        else
        {
            inter.setMailFarmID(mailfarmID);
        }
        
        if (Debug.CMV.isEnabled()) Debug.CMV.println("AIM: getMixedWinner: New message created: " + msgRow);
        return msgRow.getID();
    }
    
}
