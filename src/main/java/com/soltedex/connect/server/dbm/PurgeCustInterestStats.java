/*
 * Deletes customer interest statistics for interests that were deleted longer ago than the
 * retention setting. On a new purge interval, process loads the list of such interests and works
 * through it front to back. Each interest gets its own PH log row keyed on the interest id and is
 * purged only while that row is NEW. The purge selects the interest's CUST_INTEREST_STATS rows and
 * deletes each by customer and interest. If PurgeManager.canPurge refuses, the loop returns with
 * the current interest still at the head of the kept list, so the next call continues there.
 */
package com.soltedex.connect.server.dbm;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.InterestRow;
import com.soltedex.connect.common.db.InterestTable;
import com.soltedex.connect.common.db.PHCustInterestStatsRow;
import com.soltedex.connect.common.db.PHCustInterestStatsTable;
import com.soltedex.connect.common.db.PHRow;
import com.soltedex.connect.common.db.PurgeScheduleRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.dbm.RetainAfterDeletion;

public class PurgeCustInterestStats extends PurgeModule {
	
	public int start() {
		VArray vphcis = PHCustInterestStatsTable.getInstance().getInProcessRows();
		for (int i=0;i<vphcis.size();i++) {
			PHCustInterestStatsRow phcis = (PHCustInterestStatsRow) vphcis.elementAt(i);
			phcis.setStatus(PHRow.NEW);
			phcis.update();
		}
		return vphcis.size();
	}
	
	private long today = 0;
	/**
	 * Interests still to be handled. The list survives between process calls.
	 */
	private VArray isrv = null;
	
	public long process(PurgeScheduleRow psr) {
		if (PurgeManager.newDay(today)) {
			today = CRMTime.getCurrentMillis();
			isrv = InterestTable.getInstance().getDeletedExpiredRows(PurgeManager.getRetentionDate(RetainAfterDeletion.getInstance().getInt()));
			Debug.DBMV.println("Purgeable InterestStats = "+isrv.size());
		}
		int ops = 0;
		long rowcount = 0;
		
		updateStatus("InterestStat Purge");
		
		while (!isrv.isEmpty()) {
			InterestRow isr = (InterestRow) isrv.firstElement();
			switch (purgeInterestStats(isr)) {
			case -1 : return ops;
			case 0  : isrv.removeFirstElement(); break;
			// Only purged interests add to ops and to the row total.
			case 1  : ops++; rowcount += rows; isrv.removeFirstElement(); break;
			}
		}
		return rowcount;
	}
	
	private int purgeInterestStats(InterestRow isr) {
		if (! PurgeManager.canPurge()) {
			return -1;
		}
		// The log row is created and saved before the status check, so every interest that reaches
		// this point has a log row.
		PHCustInterestStatsRow phcis = PHCustInterestStatsTable.getInstance().getRow(isr.getID());
		if (phcis == null) {
			phcis = PHCustInterestStatsTable.getInstance().createRow(isr.getID());
			phcis.update();
		}
		if (phcis.getStatus() != PHRow.NEW) {
			return 0;
		}
		Debug.DBMVV.println("Interest "+isr.getName()+"("+isr.getID()+")"+" sent to Misc. purge handler.");
		handle(phcis, isr);
		return 1;
	}
	
	private void handle(PHCustInterestStatsRow phcis, InterestRow ir) {
		reset();
		jobString = "Interest "+ir.getName()+"("+ir.getID()+")";
		log = phcis;
		query = "select CUSTOMER_ID, INTEREST_ID from CUST_INTEREST_STATS where INTEREST_ID = ?";
		qArgs = new VArray();
		qArgs.addElement(new Long(ir.getID()));
		
		vDML.addElement("delete from CUST_INTEREST_STATS where CUSTOMER_ID = ? and INTEREST_ID = ?");
		
		// The order matches the delete's placeholders: customer first, then interest.
		dArgs.addElement(new String("CUSTOMER_ID"));
		dArgs.addElement(new String("INTEREST_ID"));
		
		performPurge();
	}
	
	
	
}
