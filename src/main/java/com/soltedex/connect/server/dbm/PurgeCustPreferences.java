package com.soltedex.connect.server.dbm;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.PHCustPreferencesRow;
import com.soltedex.connect.common.db.PHCustPreferencesTable;
import com.soltedex.connect.common.db.PHRow;
import com.soltedex.connect.common.db.PreferenceRow;
import com.soltedex.connect.common.db.PreferenceTable;
import com.soltedex.connect.common.db.PurgeScheduleRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.dbm.RetainAfterDeletion;

/**
 * Purge Task for Customer Preferences 
 *
 * This object assembles SQL statements to purge an expired preference 
 * stored in the CUST_PREFERENCES table.
 *
 * The RETAIN_AFTER_DELETION system parameter sets the retention period
 * after a preference was flagged for deletion.
 *
 * @see PurgeScheduleRow
 */

public class PurgeCustPreferences extends PurgeModule
{


	/**
	 * Starts Customer Preference Purge
     * Resets in process items back to stopped
	 * 
     * @return int: the number of reset items
	 */
    @Override
    public int start() 
    {
	
		// Rows left in process by an earlier run go back to status 10 so their preferences can be
		// sent again.
		VArray vphcp = PHCustPreferencesTable.getInstance().getInProcessRows();

		for (int i = 0; i < vphcp.size(); i++)
		{
		    // set status back to stopped
		    PHCustPreferencesRow phcp = 
				(PHCustPreferencesRow) vphcp.elementAt(i);
		    phcp.setStatus(PHRow.NEW);
		    phcp.update();
		}
		
		return vphcp.size();
    }


	// prevents errant multiple refreshes of aggregate info in any one day
	private long today = 0;
	// VArray of preferences to be purged
	private VArray prv = null;

	/**
	 * Assembles Preference Purge QDM
	 *
	 * Once a day collects the deleted and expired preferences,
	 * then sends them to the purge handler until the queue is full.
	 *
	 * @param psr purge schedule
	 * @return long rows deleted
	 */
	@Override
	public long process(PurgeScheduleRow psr)
	{
	
		// The list is rebuilt only on a new day; calls later that day keep working through the
		// leftover list.
		if (PurgeManager.newDay(today))
		{
		    today = CRMTime.getCurrentMillis();

		    // The retention date is the deletion flag age limit from RETAIN_AFTER_DELETION.
		    prv = 
			PreferenceTable.getInstance().getDeletedExpiredRows(
				PurgeManager.getRetentionDate(
				    RetainAfterDeletion.getInstance().getInt()));

		    Debug.DBMV.println("Purgeable Preferences = " + prv.size());
		}

		PreferenceRow pr;
		int ops = 0;
		long rowcount = 0;
		// prv is not null here only if newDay returned true on some earlier or current call.
		updateStatus("Preference Purge");

		// Items leave the list only after being sent or skipped, so a full queue leaves the rest
		// for the next call.
		while (prv.isEmpty() == false)
		{
			pr = (PreferenceRow) prv.firstElement();
			
			switch (purgePreference(pr))
			{
			case -1: // Purge Request Queue full
					 // Returns the count of requests sent, not rows, when the queue fills; the
					 // unsent element stays at the head.
					 return ops;
			 
			case 0:  // Preference being processed, don't send request
					 // A preference whose log status is not 10 is dropped from today's list
					 // without a request.
					 prv.removeFirstElement();
 					 break;

			case 1:  // No previous request, purge succeeded
					 ops++;
					 // rows holds the count from the performPurge call made in handle.
					 rowcount += rows;
					 prv.removeFirstElement();
					 break;
			}
		}
		return rowcount;
	}
	

	/**
     * Preference Purge and log request
	 * 
	 * @param pr preference to purge
     * @return int: -1 if the queue is full, otherwise zero or one
	 */
	private int purgePreference(PreferenceRow pr) 
    {
		
		// Checked per preference, so the queue can fill partway through the list.
		if (PurgeManager.canPurge() == false)
		{
		    Debug.DBMVV.println("Misc. Purge Queue full.");
		    return -1;
		}


		// One log row per preference ID; created with status 10 on first sight.
		PHCustPreferencesRow phcp 
			= PHCustPreferencesTable.getInstance().getRow(pr.getID());

		if (phcp == null)
		{
		    phcp = PHCustPreferencesTable.getInstance().createRow(pr.getID());
		    phcp.update();
		}

		if (phcp.getStatus() != PHRow.NEW)
		    return 0;

		Debug.DBMVV.println("Preference " + pr.getName() 
					+ "(" + pr.getID() + ")"
					+ " sent to Misc. purge handler.");

		// handle sends the request before 1 is returned, so the caller may count it.
		handle(phcp, pr);
		return 1;
	}

	
	/**
     * Assemble QDM for Preference purge
	 * 
	 * @param phcp symbolic log
	 * @param pr PreferenceRow
     */
    private void handle(PHCustPreferencesRow phcp, PreferenceRow pr)
    {
	
		// Reset vectors
		reset();
	
		// jobString names the job in the log only.
		this.jobString = "Preference " + pr.getName() + "(" 
						+ pr.getID()  + ")";
	
		this.log = phcp;

		// select rows from CUST_PREFERENCES
		this.query = 
			"select CUSTOMER_ID, PREFERENCE_ID, PREFERENCE_VALUE "
			+"from CUST_PREFERENCES "
			+"where PREFERENCE_ID = ?";
				
		// instantiate query arguments
		this.qArgs = new VArray();
				
		// Add args to qargs Vector - ORDER IS IMPORTANT!!!
		qArgs.addElement(new Long(pr.getID()));
				
		// delete from CUST_PREFERENCES using unique key
		vDML.addElement("delete from CUST_PREFERENCES "
					+"where CUSTOMER_ID = ? "
					+"and PREFERENCE_ID = ? "
					+"and PREFERENCE_VALUE = ?");
				
		// instantiate delete arguments
		dArgs.addElement(new String("CUSTOMER_ID"));
		// Delete argument order must match the ? markers: customer, preference, then value.
		dArgs.addElement(new String("PREFERENCE_ID"));
		dArgs.addElement(new String("PREFERENCE_VALUE"));

		performPurge();
	}

}
