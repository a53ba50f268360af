/*
 * Deletes MESSAGE_HISTORY rows and their MESSAGE_HISTORY_CONTENT rows when they were sent at or
 * before a cutoff set by the message history retention parameter and have a status code above 0.
 * The order matches the link purge: a PurgeManager check, a log row per day that must be NEW, then
 * handle filling the inherited query and DML fields for performPurge, with today holding off a
 * rerun until a retention unit has passed.
 */
package com.soltedex.connect.server.dbm;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.PHMessageHistoryRow;
import com.soltedex.connect.common.db.PHMessageHistoryTable;
import com.soltedex.connect.common.db.PHRow;
import com.soltedex.connect.common.db.PurgeScheduleRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.dbm.RetainMessageHistory;

import java.util.Date;

public class PurgeMessageHistory extends PurgeModule {
	private long today = 0L;

	private Date todayDate = null;

	/**
	 * Puts in-process log rows back to NEW for PurgeManager.restart and reports how many.
	 */
	public int start() {
		VArray vphmh = PHMessageHistoryTable.getInstance().getInProcessRows();
		for (int i = 0; i < vphmh.size(); i++) {
			PHMessageHistoryRow phmh = (PHMessageHistoryRow) vphmh.elementAt(i);
			phmh.setStatus(PHRow.NEW);
			phmh.update();
		}
		return vphmh.size();
	}

	public long process(PurgeScheduleRow psr) {
		if (!PurgeManager.canPurge())
			return 0L;
		if (PurgeManager.newDay(this.today)) {
			setDates();
			return purgeMessages();
		}
		return 0L;
	}

	private long purgeMessages() {
		PHMessageHistoryRow phmh = PHMessageHistoryTable.getInstance().getRow(todayDate);
		if (phmh == null) {
			phmh = PHMessageHistoryTable.getInstance().createRow(todayDate);
			phmh.update();
		}
		if (phmh.getStatus() != PHRow.NEW)
			return 0L;
		Debug.DBMVV.println("Send to Misc. purge handler: Purge Message History.");
		// For 7 days retain is about 604,800,000 ms, so the cutoff is 7 days back; a retention of
		// 0 puts the cutoff one second after the epoch.
		long retain = CRMTime.getRealElapsed(CRMTime.getCurrentDate(), getRetentionDate());
		handle(phmh, retain);
		return this.rows;
	}

	private void handle(PHMessageHistoryRow phmh, long retentionMillis) {
		reset();
		long cutoffTime = CRMTime.getCurrentMillis() - retentionMillis;
		Date cutoffDate = new Date(cutoffTime);
		this.jobString = new StringBuilder().append("messagehistorydate before ").append(CRMTime.getDateString(cutoffDate))
				.toString();
		this.log = phmh;
		this.query = "select MESSAGE_HISTORY_ID from MESSAGE_HISTORY where SEND_DATETIME <= ?  and STATUS_CODE > 0";
		this.qArgs = new VArray();
		this.qArgs.addElement(cutoffDate);
		// Both statements take the one MESSAGE_HISTORY_ID argument; the content table is listed
		// first.
		this.vDML.addElement("delete from MESSAGE_HISTORY_CONTENT where MESSAGE_HISTORY_ID = ?");
		this.vDML.addElement("delete from MESSAGE_HISTORY where MESSAGE_HISTORY_ID = ?");
		this.dArgs.addElement(new String("MESSAGE_HISTORY_ID"));
		performPurge();
	}

	private void setDates() {
		this.today = CRMTime.getCurrentMillis();
		this.todayDate = new Date(this.today);
	}

	private Date getRetentionDate() {
		return PurgeManager.getRetentionDate(RetainMessageHistory.getInstance().getInt());
	}
}
