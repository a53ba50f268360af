package com.soltedex.connect.server.dbm;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.PHCustMonthStatsRow;
import com.soltedex.connect.common.db.PHCustMonthStatsTable;
import com.soltedex.connect.common.db.PHRow;
import com.soltedex.connect.common.db.PurgeScheduleRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.dbm.RetainCustMonthStats;

import java.util.Calendar;
import java.util.Date;

/**
 * Purge Customer Monthly Stats
 *
 * The PHCUST_MONTH_STATS_TABLE is used to provide symbolic naming for monthly
 * stats purges.
 */

public class PurgeCustMonthStats extends PurgeModule 
{
	
	
	/**
     * Processes a purge schedule.
	 *
	 * On the first call of a new day the status of that day's
	 * PHCUST_MONTH_STATS_ROW is checked to determine whether to purge the stats.
	 *
     * @param psr purge schedule
     * @return long: the number of rows deleted
     */
    @Override
    public long process(PurgeScheduleRow psr)
    {
		// Nothing is sent while the purge queue is full; the day is not marked, so a later call on
		// the same day can still try.
		if (PurgeManager.canPurge() == false)
		    return 0;
	
		// check if it's a new day
		if (PurgeManager.newDay(today))
		{
			// remember the day being purged
		    setDates();
            // Runs at most once per day: setDates moves today forward first, so later calls that
            // day return 0 even if this purge did nothing.
            return(purgeMonthStats());

		}		    
 		return 0;
    }

	
	/**
     * Starts Monthly Stats Purge
     * Resets in process items back to stopped
	 *
     * @return int: the number of reset items
     */
    @Override
    public int start()
    {
	
		// Rows left in process by an earlier run are set back to status 10 so purgeMonthStats will
		// send them again.
		VArray vpcws = PHCustMonthStatsTable.getInstance().getInProcessRows();

		for (int i = 0; i < vpcws.size(); i++)
		{
		    // set status back to stopped
		    PHCustMonthStatsRow pcws = (PHCustMonthStatsRow) vpcws.elementAt(i);
		    pcws.setStatus(PHRow.NEW);
		    pcws.update();
		}
		return vpcws.size();

    }

	
	// prevents errant multiple refreshes of aggregate info in any one day
	private long today = 0;
    private Date todayDate = null;

	
	/**
     * Create PHCUST_MONTH_STATS_TABLE entry to create symbolic log
     * and purge the expired stats.
	 *
	 * @return long: the number of rows deleted
     */
	private long purgeMonthStats()
	{
		
		// get the log entry for the day
		PHCustMonthStatsRow phcm 
			= PHCustMonthStatsTable.getInstance().getRow(todayDate);
		
		// create the log entry if it doesn't exist
		if (phcm == null)
		{
		    // The log row is keyed by todayDate, so one row exists per purge day; a second call on
		    // the same day finds it.
		    phcm = PHCustMonthStatsTable.getInstance().createRow(todayDate);
		    phcm.update();
		}
	
		// don't overwrite the status
		if (phcm.getStatus() != PHRow.NEW)
			return 0;

		// Status 10 is the only state that sends a request; any other status means the day's log
		// is already owned by a running or finished purge.
		Debug.DBMVV.println("Send to Misc. purge handler: Purge Customer Monthly Stats.");

		// Retention is turned into a span of milliseconds between now and the retention date, e.g.
		// 3 retained months gives roughly 90 days in millis.
		long retain = CRMTime.getRealElapsed(
			CRMTime.getCurrentDate(), getRetentionDate());
			
		handle(phcm, retain);
		    
		// rows is the inherited count set by performPurge for this request.
		return rows;
	}

	
	/**
     * Assembles Statistic Purge QDM
     *
	 * @param phcm handler for symbolic log 
	 * @param retentionMillis retention period in milliseconds
	 */
	private void handle(PHCustMonthStatsRow phcm, long retentionMillis)
		{
			
	    // Reset vectors
	    reset();
	
	    // subtract the retention period from now
	    long cutoffTime = CRMTime.getCurrentMillis() - retentionMillis;
	    // The cutoff is rebuilt from the current time, so it can differ slightly from
	    // getRetentionDate if the clock moved between the calls.
	    Date cutoffDate = new Date(cutoffTime);

	    // jobString only names the job in the log; it does not limit what is deleted.
	    this.jobString = 
		"custmonthstatsdate before " + CRMTime.getDateString(cutoffDate);
		
	    // log must be set before performPurge so the request is recorded against this day's row.
	    this.log = phcm;

	    // select rows from CUST_MONTH_STATS
	    this.query = 
		"select CUSTOMER_ID, STAT_MONTH from CUST_MONTH_STATS where STAT_MONTH < ?";
			
	    // instantiate query arguments
	    this.qArgs = new VArray();
			
	    // Add args to qargs Vector - ORDER IS IMPORTANT!!!
	    qArgs.addElement(cutoffDate);
            
	    // delete from CUST_MONTH_STATS using unique key
	    vDML.addElement("delete from CUST_MONTH_STATS "
			    +"where CUSTOMER_ID = ? "
			    +"  and STAT_MONTH = ? ");
    			
	    // instantiate delete arguments
	    dArgs.addElement(new String("CUSTOMER_ID"));
	    // Delete argument names must follow the order of the ? markers in the delete statement and
	    // match selected column names.
	    dArgs.addElement(new String("STAT_MONTH"));

		// Uses the fields set above; reset() at the top clears the previous request so vectors do
		// not build up.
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
	    // Calendar month arithmetic keeps the day of month where possible, e.g. 31 March minus 1
	    // month gives 28 or 29 February.
	    Calendar cal = Calendar.getInstance();

	    cal.setTime(new Date(CRMTime.getCurrentMillis()));
	    cal.add(Calendar.MONTH, 
		    -RetainCustMonthStats.getInstance().getInt());
	    return cal.getTime();

	}

}
