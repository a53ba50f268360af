/*
 * Fetches prepable instance rows with getPrepable(20) and hands them to prep services in batches.
 * For each row, prep checks the tier's queue and the campaign's trial-busy flag, then within one
 * transaction marks the row, or all its related rows for all-segment sends of non-staging rows, as
 * PREPPING. Type 1 interactions also set the campaign trial-busy in that transaction, and the
 * batch goes to InstanceManager.startPrepping only after the commit succeeds. startup resets rows
 * fetched by status to NEW, skipping event-based ones, and clears trial-busy on every campaign
 * that still has it.
 */
package com.soltedex.connect.server.cm;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.InstanceQueueTable;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.lib.CRMThread;

class InstancePrepManager extends com.solritra.common.lib.CRMObject
{
    /**
     * Non-negative results are counts added to the running total; the negative ones mark an
     * all-segment batch, which ends process early.
     */
    private static final int PROCESSED_NONE   = 0;
    private static final int PROCESSED_ONE    = 1;
    private static final int PROCESSED_SEND_TO_ALL = -1;
    private static final int PROCESSED_SEND_TO_ALL_EXCLUDE_LEFT_OVER  = -2;

    private static void updateStatus(String strStatus)
    {
        CRMThread.current().updateStatus(strStatus);
        ConversationManager.updateCMStatus(strStatus);
    }

    static int process()
    {
        updateStatus("Instance Prep");
        
        int ret = 0;
        InstanceQueueTable iqTable = InstanceQueueTable.getInstance();
        VArray instances = iqTable.getPrepable(20);
        
        for (int nWalk = 0; nWalk < instances.size(); nWalk++)
        {
            int nResult = prep((InstanceQueueRow)instances.elementAt(nWalk));
            
            // With rows A (one segment, 1), B (queue full, 0) and C (all segments, -1), process
            // returns 1 at C rather than a total, and rows after C are not handled in this pass.
            if (nResult == PROCESSED_SEND_TO_ALL 
               || nResult == PROCESSED_SEND_TO_ALL_EXCLUDE_LEFT_OVER)
                return 1; // return: one or more sent to all seg or excl left-over seg
            
            ret += nResult;
        }
        return ret; // return: num InstanceQueueRows processed
    }

    private static int prep(InstanceQueueRow iqr)
    {
        // A full queue returns before any status or database change.
        if (! InstanceManager.canPrep(iqr))
        {
            Debug.CMV.println("Prep Queue full." + iqr.getBrief());
            return 0;
        }

        InteractionRow interaction = iqr.getInteraction();
        Debug.kcassert(! interaction.isEventBased());
        // The flag is set by this method for type 1 interactions, so a campaign with a batch in
        // flight blocks further prepping of its rows.
        if (interaction.getCampaign().isTrialBusy())
        {
            Debug.CM.println("Trial busy: "+iqr.getBrief());
            return PROCESSED_NONE;
        }

        TransactionManager tm = Database.getDB().getTransactionManager();
        InstancePrepList prepList = new InstancePrepList();
        
        int ret = 0;
        
        // Because && binds tighter than ||, a staging row always takes the one-segment path, even
        // when its interaction sends to all segments.
        if (  ! interaction.sendToAllSegments()
           && ! interaction.sendToAllSegmentsExcludeLeftOver() 
           || iqr.isStaging())
        {   // send to one segment
            Debug.kcassert(! InstanceManager.isPrepping(iqr));
            prepList.addInstanceRow(iqr);
            iqr.setStatus(InstanceQueueRow.PREPPING);  // prepping
            iqr.update(tm);
            ret = PROCESSED_ONE;

            Debug.CMV.println("Send to prep(one seg). "+iqr.getBrief());
            
        } else {
            
            // Only rows from getRelated are marked and batched; iqr itself is not added separately
            // on this path.
            VArray related = iqr.getRelated();
            Debug.CMV.println("   Num of Instances to be passed to TQ = " + related.size());
            for (int i=0; i<related.size(); i++)
            {
                InstanceQueueRow iqr0 = (InstanceQueueRow)related.elementAt(i);
                Debug.kcassert(! InstanceManager.isPrepping(iqr0));
                iqr0.setStatus(InstanceQueueRow.PREPPING);  // prepping
                iqr0.update(tm);
                                 
                if (interaction.sendToAllSegmentsExcludeLeftOver())
                {
                    Debug.CM.println("Send to prep(all segs exclude left-over). "+iqr0.getBrief());
                    
                } else {
                    Debug.CMV.println("Send to prep(all segs). "+iqr0.getBrief());
                }
             }
             
             prepList.addInstanceRows(related);
             // When both all-segment flags are set, sendToAllSegments wins and
             // PROCESSED_SEND_TO_ALL is returned.
             if (interaction.sendToAllSegments())
             {
                 ret = PROCESSED_SEND_TO_ALL;
                 
             } else {
                 ret = PROCESSED_SEND_TO_ALL_EXCLUDE_LEFT_OVER;
                 
             }
        }

        // Setting trial-busy in the same transaction as the status changes means both persist
        // together or not at all.
        if (interaction.getType()
                == 1)   // interaction = TRIAL?
        {
            CampaignRow campaign = interaction.getCampaign();
            campaign.setTrialBusy(true);
            campaign.update(tm);
        }

        // When commit fails, no prep request is sent, and the transaction is closed in both cases.
        if (tm.commit())
        {
            InstanceManager.startPrepping(prepList);
        }
        tm.close();

        return ret; // return: one of the PROCESSED_* results
    }
    
    static void startup()
    {
        VArray instances = InstanceQueueTable.getInstance().getByStatus(
                                20);

        if (Debug.CM.isEnabled() && instances.size() > 0)
        {
            Debug.CM.println("Instances: PREPPING -> NEW: " 
                             + instances.size());
        }
                         
        for (int i=0; i<instances.size(); i++)
        {
            InstanceQueueRow iqr = (InstanceQueueRow)instances.elementAt(i);
            // Event-based rows are skipped and keep their current status.
            if (iqr.isEventBased())
				continue;
            
            /* If this assert fires, the flush lost a race with the CM
             * trying to restart prepping something.
             */
            Debug.assertSkip(! InstanceManager.isPrepping(iqr),
                            "flush raced with CM");
            iqr.setStatus(InstanceQueueRow.NEW);  // new
            // Each row is saved on its own, outside any shared transaction.
            iqr.update();                                                   
        }
                                                              
        /* Reset the trial busy flag on all campaigns that still have it set.
         */
        VArray campaigns = CampaignTable.getInstance().getTrialBusyRows();
        if (Debug.CM.isEnabled() && campaigns.size() > 0)
        {
            Debug.CM.println("Campaigns: reset trial busy: " 
                             + campaigns.size());
        }
                         
        for (int i=0; i<campaigns.size(); i++)
        {
            CampaignRow campaign = (CampaignRow)campaigns.elementAt(i);
            // Clearing the flag lets prep handle these campaigns' rows again, since prep returns
            // PROCESSED_NONE while it is set.
            campaign.setTrialBusy(false);
            campaign.update();                                                  
        }
    }
}
