/*
 * Marks LINK_MASTER rows as purged (STATUS_CODE 9999) when nothing has used them since a cutoff
 * set by the link retention parameter: no message item inserted, no click and no queued instance
 * falling due after it. process checks with PurgeManager, purgeLinks logs the run in a
 * PHLinkMasterRow for today's date, and handle fills the inherited query and DML fields for
 * performPurge. The today field carries over between calls, so a later call purges only after
 * PurgeManager.newDay reports a full retention unit has passed.
 */
package com.soltedex.connect.server.dbm;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.PHLinkMasterRow;
import com.soltedex.connect.common.db.PHLinkMasterTable;
import com.soltedex.connect.common.db.PHRow;
import com.soltedex.connect.common.db.PurgeScheduleRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.dbm.RetainLinkInfo;

import java.util.Date;

public class PurgeLinkMaster extends PurgeModule {
	public long process(PurgeScheduleRow psr) {
		if (!PurgeManager.canPurge())
			return 0L;
		// today starts at 0, so the first call always purges; setDates then records the run time
		// that later calls are checked against.
		if (PurgeManager.newDay(this.today)) {
			setDates();
			return purgeLinks();
		}
		return 0L;
	}

	/**
	 * Called from PurgeManager.restart: puts every in-process log row back to NEW so purgeLinks
	 * will accept it again, and returns how many were reset.
	 */
	public int start() {
		VArray vplm = PHLinkMasterTable.getInstance().getInProcessRows();
		for (int i = 0; i < vplm.size(); i++) {
			PHLinkMasterRow plmr = (PHLinkMasterRow) vplm.elementAt(i);
			plmr.setStatus(PHRow.NEW);
			plmr.update();
		}
		return vplm.size();
	}

	private long today = 0L;

	private Date todayDate = null;

	private long purgeLinks() {
		PHLinkMasterRow phlm = PHLinkMasterTable.getInstance().getRow(todayDate);
		if (phlm == null) {
			phlm = PHLinkMasterTable.getInstance().createRow(todayDate);
			phlm.update();
		}
		// Only a NEW log row lets the purge go ahead; if the row for this date is in process or
		// finished, the call returns 0.
		if (phlm.getStatus() != PHRow.NEW)
			return 0L;
		Debug.DBMVV.println("Link Master sent to Misc. purge handler.");
		// retain is the span from the retention date to now, which handle subtracts from the
		// current time to get the cutoff; for 30 days it is about 2,592,000,000 ms.
		long retain = CRMTime.getRealElapsed(new Date(), getRetentionDate());
		handle(phlm, retain);
		return this.rows;
	}

	private void handle(PHLinkMasterRow phlm, long retentionMillis) {
		reset();
		long cutoffTime = CRMTime.getCurrentMillis() - retentionMillis;
		Date cutoffDate = new Date(cutoffTime);
		this.jobString = "linkmaster before " + CRMTime.getDateString(cutoffDate);
		this.log = phlm;
		// Both branches select the same set: live links above ID 101, minus those used after the
		// cutoff. MySQL gets NOT IN over a UNION and the others a chain of MINUS, since (A−B)−C−D
		// equals A−(B∪C∪D).
		if (Database.isMySql()) {
			this.query = "SELECT DISTINCT LINK_ID FROM LINK_MASTER WHERE STATUS_CODE != 9999 AND LINK_ID > 101 AND LINK_ID NOT IN (  SELECT DISTINCT LINK_MASTER.LINK_ID FROM LINK_MASTER,MESSAGE_ITEMS   WHERE MESSAGE_ITEMS.LINK_ID = LINK_MASTER.LINK_ID AND MESSAGE_ITEMS.INSERT_DATETIME > ?  UNION   SELECT DISTINCT CLICK_HISTORY.LINK_ID FROM CLICK_HISTORY   WHERE CLICK_HISTORY.DATETIME_CLICK > ?  UNION   SELECT DISTINCT LINK_MASTER.LINK_ID FROM LINK_MASTER, MESSAGE_ITEMS, INSTANCE_QUEUE   WHERE MESSAGE_ITEMS.LINK_ID = LINK_MASTER.LINK_ID   AND INSTANCE_QUEUE.MESSAGE_ID = MESSAGE_ITEMS.MESSAGE_ID   AND INSTANCE_QUEUE.NEXT_DUE_DATE > ?)";
		} else {
			this.query = "SELECT DISTINCT LINK_ID FROM LINK_MASTER WHERE STATUS_CODE != 9999 AND LINK_ID > 101 " + Database.MINUS
					+ "  SELECT DISTINCT LINK_MASTER.LINK_ID FROM LINK_MASTER,MESSAGE_ITEMS " + "  WHERE MESSAGE_ITEMS.LINK_ID = LINK_MASTER.LINK_ID AND MESSAGE_ITEMS.INSERT_DATETIME > ? "
					+ Database.MINUS + "  SELECT DISTINCT CLICK_HISTORY.LINK_ID FROM CLICK_HISTORY " + "  WHERE CLICK_HISTORY.DATETIME_CLICK > ? " + Database.MINUS
					+ "  SELECT DISTINCT LINK_MASTER.LINK_ID FROM LINK_MASTER, MESSAGE_ITEMS, INSTANCE_QUEUE " + "  WHERE MESSAGE_ITEMS.LINK_ID = LINK_MASTER.LINK_ID "
					+ "  AND INSTANCE_QUEUE.MESSAGE_ID = MESSAGE_ITEMS.MESSAGE_ID " + "  AND INSTANCE_QUEUE.NEXT_DUE_DATE > ?";
		}
		this.qArgs = new VArray();
		this.qArgs.addElement(cutoffDate);
		this.qArgs.addElement(cutoffDate);
		this.qArgs.addElement(cutoffDate);
		// Links are marked 9999, not deleted, and the STATUS_CODE != 9999 filter keeps marked
		// links out of later selections.
		this.vDML.addElement("update LINK_MASTER set STATUS_CODE = 9999 where LINK_ID = ? ");
		this.dArgs.addElement(new String("LINK_ID"));
		performPurge();
	}

	private void setDates() {
		this.today = CRMTime.getCurrentMillis();
		this.todayDate = new Date(this.today);
	}

	private Date getRetentionDate() {
		return PurgeManager.getRetentionDate(RetainLinkInfo.getInstance().getInt());
	}
}
