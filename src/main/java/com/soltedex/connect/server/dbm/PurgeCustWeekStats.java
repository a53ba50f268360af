package com.soltedex.connect.server.dbm;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.PHCustWeekStatsRow;
import com.soltedex.connect.common.db.PHCustWeekStatsTable;
import com.soltedex.connect.common.db.PHRow;
import com.soltedex.connect.common.db.PurgeScheduleRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.dbm.RetainCustWeekStats;

import java.util.Date;

/**
 * Purge Customer Weekly Stats
 *
 * The PHCUST_WEEK_STATS_TABLE is used to provide symbolic naming for weekly
 * stats purges.
 */

public class PurgeCustWeekStats extends PurgeModule 
{
	
	
	/**
     * Processes a purge schedule.
	 *
	 * On the first call of a new day the status of that day's
	 * PHCUST_WEEK_STATS_ROW is checked to determine whether to purge the stats.
	 *
     * @param psr purge schedule
     * @return long: the number of rows deleted
     */
    @Override
    public long process(PurgeScheduleRow psr)
    {
		// Nothing is sent while the queue is full; the day is not marked, so a later call can
		// still try.
		if (PurgeManager.canPurge() == false)
		    return 0;
	
		// check if it's a new day
		if (PurgeManager.newDay(today))
		{
			// remember the day being purged
		    setDates();
            // Runs at most once per day because setDates moves today forward first.
            return(purgeWeekStats());

		}		    
 		return 0;
    }

	
	/**
     * Starts Weekly Stats Purge
     * Resets in process items back to stopped
	 *
     * @return int: the number of reset items
     */
    @Override
    public int start()
    {
	
		// Rows left in process by an earlier run go back to status 10 so purgeWeekStats will send
		// them again.
		VArray vpcws = PHCustWeekStatsTable.getInstance().getInProcessRows();

		for (int i = 0; i < vpcws.size(); i++)
		{
		    // set status back to stopped
		    PHCustWeekStatsRow pcws = (PHCustWeekStatsRow) vpcws.elementAt(i);
		    pcws.setStatus(PHRow.NEW);
		    pcws.update();
		}
		return vpcws.size();

    }

	
	// prevents errant multiple refreshes of aggregate info in any one day
	private long today = 0;
    private Date todayDate = null;

	
	/**
     * Create PHCUST_WEEK_STATS_TABLE entry to create symbolic log
     * and purge the expired stats.
	 *
	 * @return long: the number of rows deleted
     */
	private long purgeWeekStats()
	{
		
		// get the log entry for the day
		PHCustWeekStatsRow phcw 
			= PHCustWeekStatsTable.getInstance().getRow(todayDate);
		
		// create the log entry if it doesn't exist
		if (phcw == null)
		{
		    // One log row per purge day, keyed by todayDate.
		    phcw = PHCustWeekStatsTable.getInstance().createRow(todayDate);
		    phcw.update();
		}
	
		// don't overwrite the status
		if (phcw.getStatus() != PHRow.NEW)
			return 0;

		// Only status 10 sends a request; any other status means the day is owned by a running or
		// finished purge.
		Debug.DBMVV.println("Send to Misc. purge handler: Purge Customer Weekly Stats.");

		// The retention date becomes a millisecond span from now, later subtracted from the
		// current time.
		long retain = CRMTime.getRealElapsed(
			CRMTime.getCurrentDate(), getRetentionDate());
			
		handle(phcw, retain);
		    
		// rows is the inherited count set by performPurge.
		return rows;
	}

	
	/**
     * Assembles Statistic Purge QDM
     *
	 * @param phcw handler for symbolic log 
	 * @param retentionMillis retention period in milliseconds
	 */
	private void handle(PHCustWeekStatsRow phcw, long retentionMillis)
	{
			
	    // Reset vectors
	    reset();
	
	    // subtract the retention period from now
	    long cutoffTime = CRMTime.getCurrentMillis() - retentionMillis;
	    // Unlike the month purge, the query uses <= so a week stamped exactly at the cutoff is
	    // deleted too.
	    Date cutoffDate = new Date(cutoffTime);

	    // jobString only names the job in the log.
	    this.jobString = 
		"custweekstatsdate before " + CRMTime.getDateString(cutoffDate);
		
	    // log must be set before performPurge so the request is recorded against this day's row.
	    this.log = phcw;

	    // select rows from CUST_WEEK_STATS
	    this.query = 
		"select CUSTOMER_ID, STAT_WEEK from CUST_WEEK_STATS where STAT_WEEK <= ?";
			
	    // instantiate query arguments
	    this.qArgs = new VArray();
			
	    // Add args to qargs Vector - ORDER IS IMPORTANT!!!
	    qArgs.addElement(cutoffDate);
            
	    // delete from CUST_WEEK_STATS using unique key
	    vDML.addElement("delete from CUST_WEEK_STATS "
			    +"where CUSTOMER_ID = ? "
			    +"  and STAT_WEEK = ? ");
    			
	    // instantiate delete arguments
	    dArgs.addElement(new String("CUSTOMER_ID"));
	    // Delete argument order must match the ? markers: customer, then week.
	    dArgs.addElement(new String("STAT_WEEK"));

		performPurge();
		
	}

	
	/**
     * Sets the current day
	 *
	 */
	private void setDates()
	{
		today = CRMTime.getCurrentMillis();
		todayDate = new Date(today);

	}

	
	/**
     * get expiration date
	 *
	 * @return Date: expiration for statistics
	 */
	private Date getRetentionDate()
	{
		// Retention length comes from RetainCustWeekStats, converted to a date by PurgeManager.
		return PurgeManager.getRetentionDate(
			RetainCustWeekStats.getInstance().getInt());
	}

}
