package com.soltedex.connect.server.dbm;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.ConversationRow;
import com.soltedex.connect.common.db.ConversationTable;
import com.soltedex.connect.common.db.PHCustSubscriptionsRow;
import com.soltedex.connect.common.db.PHCustSubscriptionsTable;
import com.soltedex.connect.common.db.PHRow;
import com.soltedex.connect.common.db.PurgeScheduleRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.dbm.PurgeUsedCustSubscriptions;
import com.soltedex.connect.common.sysparam.dbm.RetainAfterDeletion;

/**
 * Purge Task for Orphaned Client Subscriptions
 *
 * This object assembles SQL statements to purge the subscriptions of an
 * expired conversation stored in the CUST_SUBSCRIPTION table.
 *
 * The RETAIN_AFTER_DELETION system parameter sets the retention period
 * after a conversation was flagged for deletion.
 *
 * @see PurgeScheduleRow
 */

public class PurgeCustSubscriptions extends PurgeModule
{


	/**
	 * Starts Client Subscription Purge
     * Resets in process items back to stopped
	 * 
     * @return int: the number of reset items
	 */
    @Override
    public int start() 
    {
	
		// Rows left in process by an earlier run go back to status 10 so their conversations can
		// be sent again.
		VArray vphcs = PHCustSubscriptionsTable.getInstance().getInProcessRows();

		for (int i = 0; i < vphcs.size(); i++)
		{
		    // set status back to stopped
		    PHCustSubscriptionsRow phcs = 
				(PHCustSubscriptionsRow) vphcs.elementAt(i);
		    phcs.setStatus(PHRow.NEW);
		    phcs.update();
		}
		
		return vphcs.size();
    }


	// prevents errant multiple refreshes of aggregate info in any one day
	private long today = 0;
	// VArray of subscriptions to be purged
	private VArray srv = null;

	/**
	 * Assembles Subscription Purge QDM
	 *
	 * Once a day collects the deleted (and optionally terminated) expired
	 * conversations, then sends them to the purge handler until the queue is full.
	 *
	 * @param sch purge schedule
	 * @return long: rows deleted
	 */
	@Override
	public long process(PurgeScheduleRow sch)
	{
	
		// The list is rebuilt only on a new day; later calls that day finish the remainder.
		if (PurgeManager.newDay(today))
		{
		    today = CRMTime.getCurrentMillis();

		    // Deleted conversations older than the RETAIN_AFTER_DELETION limit are always
		    // included.
		    srv = 
				ConversationTable.getInstance().getDeletedExpiredRows(
				PurgeManager.getRetentionDate(
				    RetainAfterDeletion.getInstance().getInt()));

			// Terminated conversations are added only when PurgeUsedCustSubscriptions is true; a
			// conversation in both lists is met twice, and the second pass sees a status other
			// than 10.
			if (PurgeUsedCustSubscriptions.getInstance().getBoolean())
				srv.append(
					ConversationTable.getInstance().getTerminatedExpiredRows(
				PurgeManager.getRetentionDate(
				    RetainAfterDeletion.getInstance().getInt())));
		    Debug.DBMV.println("Purgeable Subscriptions = " + srv.size());
		}

		ConversationRow sr;
		int ops = 0;
		long rowcount = 0;
		// srv is not null here only if newDay returned true on some earlier or current call.
		updateStatus("Subscription Purge");

		while (srv.isEmpty() == false)
		{
			sr = (ConversationRow) srv.firstElement();
			
			switch (purgeSubscription(sr))
			{
			case -1: // Purge Request Queue full
					 // Returns the count of requests sent when the queue fills; the head element
					 // stays for the next call.
					 return ops;
			 
			case 0:  // Subscription being processed, don't send request
					 // A conversation whose log status is not 10 is dropped from today's list
					 // without a request.
					 srv.removeFirstElement();
 					 break;

			case 1:  // No previous request, purge succeeded
					 ops++;
					 // rows holds the count from the performPurge call made in handle.
					 rowcount += rows;
					 srv.removeFirstElement();
					 break;
			}
		}
		return rowcount;
	}
	

	/**
     * Client Subscription Purge and log request
	 * 
	 * @param c conversation whose subscriptions are purged
     * @return int: -1 if the queue is full, otherwise zero or one
	 */
	private int purgeSubscription(ConversationRow c) 
    {
		
		// Checked per conversation, so the queue can fill partway through the list.
		if (PurgeManager.canPurge() == false)
		{
		    return -1;
		}

		// One log row per conversation ID; created with status 10 on first sight.
		PHCustSubscriptionsRow phcs 
			= PHCustSubscriptionsTable.getInstance().getRow(c.getID());

		if (phcs == null)
		{
		    phcs = PHCustSubscriptionsTable.getInstance().createRow(c.getID());
		    phcs.update();
		}

		if (phcs.getStatus() != PHRow.NEW)
		    return 0;

		Debug.DBMVV.println("Conversation " + c.getName() 
					+ "(" + c.getID() + ")"
					+ " sent to Misc. purge handler.");

		// handle sends the request before 1 is returned.
		handle(phcs, c);
		return 1;
	}

	
	/**
     * Assemble QDM for Subscription purge
	 * 
	 * @param phcs PHCUST_SUBSCRIPTIONS_ROW symbolic log
	 * @param cr ConversationRow
     */
    private void handle(PHCustSubscriptionsRow phcs, ConversationRow cr)
    {
	
		// Reset vectors
		reset();
	
		// jobString names the job in the log only.
		this.jobString = "Conversation " + cr.getName() + "(" 
						+ cr.getID()  + ")";
	
		this.log = phcs;

		// select rows from CUST_SUBSCRIPTION
		this.query = 
			"select CUSTOMER_ID, CONVERSATION_ID "
			+"from CUST_SUBSCRIPTION "
			+"where CONVERSATION_ID = ?";
				
		// instantiate query arguments
		this.qArgs = new VArray();
				
		// Add args to qargs Vector - ORDER IS IMPORTANT!!!
		qArgs.addElement(new Long(cr.getID()));
				
		// delete from CUST_SUBSCRIPTION using unique key
		vDML.addElement("delete from CUST_SUBSCRIPTION "
					+"where CUSTOMER_ID = ? "
					+"and CONVERSATION_ID = ?");
				
		// instantiate delete arguments
		dArgs.addElement(new String("CUSTOMER_ID"));
		// Delete argument order must match the ? markers: customer, then conversation.
		dArgs.addElement(new String("CONVERSATION_ID"));

		performPurge();
	}

}
