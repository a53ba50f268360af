/*
 * Purges old click history rows at most once per purge interval, tracked by a PH log row keyed on
 * the run's date. process checks PurgeManager.canPurge, then PurgeManager.newDay on the last run
 * time. On a new run it stamps today's date and gets or creates that date's log row. Only if that
 * row is NEW does it fill the inherited query, argument and delete fields and call performPurge.
 * start resets log rows left in process back to NEW so an interrupted purge can run again.
 */
package com.soltedex.connect.server.dbm;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.PHClickHistoryRow;
import com.soltedex.connect.common.db.PHClickHistoryTable;
import com.soltedex.connect.common.db.PHRow;
import com.soltedex.connect.common.db.PurgeScheduleRow;
import com.soltedex.connect.common.sysparam.dbm.RetainClickHistory;

import java.util.Date;

public class PurgeClickHistory extends PurgeModule {
	
	public PurgeClickHistory() {
	}
	
	public long process(PurgeScheduleRow psr) {
		if (! PurgeManager.canPurge())	{
			return 0;
		}
		if (PurgeManager.newDay(today)) {
			setDates();
			return purgeClicks();
		}
		return 0;
	}
	
	public int start() {
		VArray vphckh = PHClickHistoryTable.getInstance().getInProcessRows();
		for (int i=0;i<vphckh.size();i++) {
			PHClickHistoryRow phckh = (PHClickHistoryRow) vphckh.elementAt(i);
			phckh.setStatus(PHRow.NEW);
			phckh.update();
		}
		return vphckh.size();
	}
	
	/**
	 * Time of the last run started by process. Zero makes the first newDay check true.
	 */
	private long today = 0;
	private Date todayDate = null;
	
	private long purgeClicks() {
		PHClickHistoryRow phckh = PHClickHistoryTable.getInstance().getRow(todayDate);
		if (phckh == null) {
			phckh = PHClickHistoryTable.getInstance().createRow(todayDate);
			phckh.update();
		}
		// A log row already past NEW means this date's purge has been taken up, so nothing is
		// repeated.
		if (phckh.getStatus() != PHRow.NEW) {
			return 0;
		}
		// Turns the configured retention date into a span in milliseconds. handle subtracts that
		// span from the current time to get the cutoff.
		long retain = CRMTime.getRealElapsed(CRMTime.getCurrentDate(),getRetentionDate());
		handle(phckh,retain);
		// rows is inherited, and its value after performPurge is what this method returns.
		return rows;
	}
	
	private void handle(PHClickHistoryRow phckh, long retentionMillis) {
		reset();
		jobString = "clickhistorydate before " + CRMTime.getDateString(new Date(CRMTime.getCurrentMillis()-retentionMillis));
		log = phckh;
		query = "select CUSTOMER_ID, INSTANCE_ID, EVENT_QUEUE_ID, LINK_ID from CLICK_HISTORY where "
		      + "DATETIME_CLICK <= ?";
		
		long cutoffTime = CRMTime.getCurrentMillis()-retentionMillis;
		Date cutoffDate = new Date(cutoffTime);
		
		
		// When the profiler is enabled, a click can be selected only if it has no sequence id, or
		// one below the smallest LAST_PROCESS_ID logged for click_history. This keeps clicks the
		// profiler has not yet reached.
		if (ProfilerManager.isEnabled()) {
			query += " and (SEQUENCE_ID is null "
				 +" or SEQUENCE_ID < (select min(LAST_PROCESS_ID) " 
				 + " from PROFILER_PROCESS_LOG "
				 + " where SOURCE_TABLE = 'click_history'))";
		}
		
		qArgs = new VArray();
		qArgs.addElement(cutoffDate);
		
		vDML.addElement("delete from CLICK_HISTORY where "
		               + "CUSTOMER_ID = ? "
		               + "and INSTANCE_ID = ? "
		               + "and EVENT_QUEUE_ID = ? "
		               + "and LINK_ID = ? "
		               );
		
		// The names are listed in the same order as the delete's four placeholders.
		dArgs.addElement(new String("CUSTOMER_ID"));
		dArgs.addElement(new String("INSTANCE_ID"));
		dArgs.addElement(new String("EVENT_QUEUE_ID"));
		dArgs.addElement(new String("LINK_ID"));
		
		performPurge();
	}
	
	private void setDates() {
		today = CRMTime.getCurrentMillis();
		todayDate = new Date(today);
	}
	
	private Date getRetentionDate() {
		return PurgeManager.getRetentionDate(RetainClickHistory.getInstance().getInt());
	}
		
}
