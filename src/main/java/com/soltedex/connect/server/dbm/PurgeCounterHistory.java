/*
 * Purges counter history rows whose end date is on or before a retention cutoff, at most once per
 * purge interval. process gates on PurgeManager.canPurge and newDay, then gets or creates the PH
 * log row for today's date. It goes on only if that row is NEW. handle then sets the inherited
 * query, arguments and a single delete by COUNTER_HISTORY_ID, and calls performPurge. start puts
 * log rows left in process back to NEW.
 */
package com.soltedex.connect.server.dbm;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.PHCounterHistoryRow;
import com.soltedex.connect.common.db.PHCounterHistoryTable;
import com.soltedex.connect.common.db.PHRow;
import com.soltedex.connect.common.db.PurgeScheduleRow;
import com.soltedex.connect.common.sysparam.dbm.RetainCounterHistory;

import java.util.Date;

public class PurgeCounterHistory extends PurgeModule {
	
	public PurgeCounterHistory() {
	}
	
	public long process(PurgeScheduleRow psr) {
		if (! PurgeManager.canPurge())	{
			return 0;
		}
		if (PurgeManager.newDay(today)) {
			setDates();
			return purgeCounters();
		}
		return 0;
	}
	
	public int start() {
		VArray vphch = PHCounterHistoryTable.getInstance().getInProcessRows();
		for (int i=0;i<vphch.size();i++) {
			PHCounterHistoryRow phch = (PHCounterHistoryRow) vphch.elementAt(i);
			phch.setStatus(PHRow.NEW);
			phch.update();
		}
		return vphch.size();
	}
	
	/**
	 * Zero until the first run, so the first newDay check passes.
	 */
	private long today = 0;
	private Date todayDate = null;
	
	private long purgeCounters() {
		PHCounterHistoryRow phch = PHCounterHistoryTable.getInstance().getRow(todayDate);
		if (phch == null) {
			phch = PHCounterHistoryTable.getInstance().createRow(todayDate);
			phch.update();
		}
		// A date whose log row is already past NEW is not purged again.
		if (phch.getStatus() != PHRow.NEW) {
			return 0;
		}
		// Example: if the retention date is 30 days before now, retain is 30 days in milliseconds,
		// and the cutoff becomes now minus that span.
		long retain = CRMTime.getRealElapsed(CRMTime.getCurrentDate(),getRetentionDate());
		handle(phch,retain);
		return rows;
	}
	
	private void handle(PHCounterHistoryRow phch, long retentionMillis) {
		reset();
		long cutoffTime = CRMTime.getCurrentMillis()-retentionMillis;
		Date cutoffDate = new Date(cutoffTime);
		
		jobString = "counterhistorydate before " + CRMTime.getDateString(cutoffDate);
		log = phch;
		query = "select COUNTER_HISTORY_ID from COUNTER_HISTORY where "
		      + "END_DATE <= ?";
		
		qArgs = new VArray();
		qArgs.addElement(cutoffDate);
		
		vDML.addElement("delete from COUNTER_HISTORY where "
		               + "COUNTER_HISTORY_ID = ? ");
		// Names the selected column whose value fills the delete's one placeholder.
		dArgs.addElement(new String("COUNTER_HISTORY_ID"));
		
		performPurge();
	}
	
	private void setDates() {
		today = CRMTime.getCurrentMillis();
		todayDate = new Date(today);
	}
	
	private Date getRetentionDate() {
		return PurgeManager.getRetentionDate(RetainCounterHistory.getInstance().getInt());
	}
		
}
