package com.soltedex.connect.server.cm;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.InstanceQueueTable;
import com.soltedex.connect.common.db.MasterDataRow;
import com.soltedex.connect.common.db.QuietPeriodTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.lib.CRMThread;

import java.util.Date;

/**
 * Execution Manager for Conversation Engine
 */
class InstanceExecutionManager extends com.solritra.common.lib.CRMObject
{
    private static void updateStatus(String strStatus)
    {
        CRMThread.current().updateStatus(strStatus);
        ConversationManager.updateCMStatus(strStatus);
    }

    /**
     * Runs one execution pass over the executable rows and returns how many were handed to an
     * execution service; rows skipped for a quiet period or a full queue add nothing.
     */
    static int process()
    {
        updateStatus("Instance Execute");
        
        VArray instanceRows;
        int ret = 0;
        InstanceQueueRow currentIqr = null;
        
        // The row list is read once per pass, so a row that becomes executable during the loop
        // waits for the next call.
        instanceRows = InstanceQueueTable.getInstance().getExecutable();
        
        for (int nWalk = 0; nWalk < instanceRows.size(); nWalk++)
        {
            currentIqr = (InstanceQueueRow)instanceRows.elementAt(nWalk);

			/**
			 * Instances whose campaign is in a quiet period are not executed now.
			 */
            if(!isInstanceInQuietPeriod(currentIqr))
				ret += executeInstance((InstanceQueueRow)instanceRows.elementAt(nWalk)); // if we are not in a quiet period, we may procced...
 			else
 			{
            	// reset the pending flag
 				if (currentIqr.isPending())
 				{
					// Clearing the pending flag is saved with update() on its own, separate from
					// the transaction that stored the new due date.
					currentIqr.setPending(false);
					currentIqr.update();
 				}
 			}
        }
        
        return ret; // return: number of instances sent to execution
    }

    /**
     * Status 40 is written only after the queue check passes, so a row refused for a full queue
     * keeps its old status and is offered again on a later pass.
     */
    private static int executeInstance(InstanceQueueRow iqr)
    {                                      
        if (! InstanceManager.canExecute(iqr))
        {
            Debug.CMV.println("Execution Queue full. "+iqr.getBrief());
            return 0; // return: instance not one of those processed
        }

        InstanceServiceRequest isr;
        isr = new InstanceServiceRequest(iqr);
        // The status is saved before the request is queued, so the handler never sees a row still
        // stored in its old state.
        iqr.setStatus(InstanceQueueRow.EXECUTING);  // executing
        iqr.update(); 

        InstanceManager.startExecuting(isr, iqr);
        Debug.CMV.println("Send to execution handler. "+iqr.getBrief());
        return 1; // return: one ExecutionQueue instance processed
    }
    
    /**
     * Startup recovery for rows stuck in status 40: recyclable rows go to 30 and the rest to 50,
     * and both get the current time as their last execute date.
     */
    static void startup()
    {
        VArray instances = InstanceQueueTable.getInstance().getByStatus(
                                40);

        if (Debug.CM.isEnabled() && instances.size() > 0)
        {
            Debug.CM.println("Instances: EXECUTING -> EXECUTED: "
                             +instances.size() );
        }

        // Move instances left in the executing state out of it
        for (int i=0; i<instances.size(); i++)
        {
            InstanceQueueRow iqr = (InstanceQueueRow)instances.elementAt(i);
            if (iqr.isRecyclable())
            {
                iqr.setStatus(InstanceQueueRow.EXECUTABLE);
            } else {
                iqr.setStatus(InstanceQueueRow.EXECUTED);
            }
            iqr.setLastExecuteDate(CRMTime.getCurrentDate());             
            iqr.update();
        }
    }

	/**
	 * Given an InstanceQueueRow, look up the quiet periods of the campaign that it
	 * came from, and see if the campaign is in a quiet period now.
	 *
	 * If it is in a quiet period, move the next due date to the next non-quiet date.
	 */
	private static boolean isInstanceInQuietPeriod(InstanceQueueRow iqr)
	{
		// The quiet periods come from the campaign of this row, so every instance of a campaign
		// shares the same result at a given time.
		VArray quietPeriodRows = QuietPeriodTable.getInstance().getQuietPeriodRowsForInstance(iqr);
		Date currentTime = new Date();

		/**
		 * Now that we have the list of quiet periods, see if the campaign that this iqr
		 * came from is in a quiet period at this time.
		 */
		if(isCurrentCampaignInQuietPeriodAndAddQuietPeriodsTo(iqr, quietPeriodRows, currentTime))
		{
			// The row is moved to the next non-quiet date and committed in its own transaction, so
			// it is not picked as executable again until that date.
			Date nextDueDate = Campaign.getNextNonQuietDateInQuietPeriods( currentTime , quietPeriodRows);
			iqr.setNextDueDate(nextDueDate); 
			commitChanges(iqr);
			return true;
		}

		return false;
	}

	/**
	 * @param	iqr the instance
	 * @param	quietPeriodRows the quiet periods of the instance's campaign
	 * @param	currentTime the date
	 * 
	 * @return	true if the instance is quiet, false otherwise
	 */
	private static boolean isCurrentCampaignInQuietPeriodAndAddQuietPeriodsTo(InstanceQueueRow iqr, VArray quietPeriodRows, Date currentTime)
	{   		
		// Only the current time is tested; the quiet period list is read and never changed here,
		// whatever the method name says.
		if(com.soltedex.connect.common.bl.conversation.Campaign.isDateInQuietPeriods( currentTime , quietPeriodRows))
		{
			Debug.CM.println(  " FILTER 1 for quiet periods: Campaign is in quiet period for this InstanceQueueRow "+iqr.getBrief() );
			return true;
		}

		return false;
	}

	/**
	 * Saves changes
	 */
	private static void commitChanges(MasterDataRow masterDataRow)
	{
		TransactionManager t = Database.getDB().getTransactionManager();

		// The update joins the transaction, so nothing is saved until commit; close runs in
		// finally even when commit throws.
		masterDataRow.update(t);
		try
		{
			t.commit();
		}
		finally
		{
			t.close();
		}
	}
}
