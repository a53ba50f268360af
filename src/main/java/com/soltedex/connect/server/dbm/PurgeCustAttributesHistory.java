/*
 * Deletes customer attribute history rows archived on or before a retention cutoff, at most once
 * per purge interval. process checks PurgeManager.canPurge and newDay, stamps the run date, and
 * gets or creates that date's PH log row. It goes on only if that row is NEW. handle then fills
 * the inherited query, arguments and delete fields and calls performPurge. start returns log rows
 * left in process to NEW so they can run again.
 */
package com.soltedex.connect.server.dbm;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.PHCustAttributesHistoryRow;
import com.soltedex.connect.common.db.PHCustAttributesHistoryTable;
import com.soltedex.connect.common.db.PHRow;
import com.soltedex.connect.common.db.PurgeScheduleRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.dbm.RetainCustomerAttributesHistory;

import java.util.Date;

public class PurgeCustAttributesHistory extends PurgeModule {
	
	public PurgeCustAttributesHistory() {
	}
	
	public long process(PurgeScheduleRow psr) {
		if (! PurgeManager.canPurge())	{
			return 0;
		}
		if (PurgeManager.newDay(today)) {
			setDates();
			return purgeCustAttributesHistory();
		}
		return 0;
	}
	
	public int start() {
		VArray vphcah = PHCustAttributesHistoryTable.getInstance().getInProcessRows();
		for (int i=0;i<vphcah.size();i++) {
			PHCustAttributesHistoryRow pcws = (PHCustAttributesHistoryRow) vphcah.elementAt(i);
			pcws.setStatus(PHRow.NEW);
			pcws.update();
		}
		return vphcah.size();
	}
	
	/**
	 * Time of the last run. Zero lets the first process call through.
	 */
	private long today = 0;
	private Date todayDate = null;
	
	private long purgeCustAttributesHistory() {
		PHCustAttributesHistoryRow phcah = PHCustAttributesHistoryTable.getInstance().getRow(todayDate);
		if (phcah == null) {
			phcah = PHCustAttributesHistoryTable.getInstance().createRow(todayDate);
			phcah.update();
		}
		// A date whose log row is already past NEW is not purged again.
		if (phcah.getStatus() != PHRow.NEW) {
			return 0;
		}
		Debug.DBMVV.println("Send to Misc. purge handler: Purge Customer Attribute History.");
		// Example: if the retention date is 90 days back, retain is 90 days in milliseconds, and
		// the cutoff given to the query is now minus 90 days.
		long retain = CRMTime.getRealElapsed(CRMTime.getCurrentDate(),getRetentionDate());
		handle(phcah,retain);
		return rows;
	}
	
	private void handle(PHCustAttributesHistoryRow phcah, long retentionMillis) {
		reset();
		long cutoffTime = CRMTime.getCurrentMillis()-retentionMillis;
		Date cutoffDate = new Date(cutoffTime);
		
		jobString = "Delete all cust_attributes_history records with archive_date <= " + CRMTime.getDateString(cutoffDate);
		log = phcah;
		// Rows are selected by archive date and deleted by attribute, customer and archive date,
		// so newer history rows for that pair are kept.
		query = "select ATTRIBUTE_ID, CUSTOMER_ID, ARCHIVE_DATETIME from CUST_ATTRIBUTES_HISTORY where "
		      + "ARCHIVE_DATETIME <= ?";
		
		qArgs = new VArray();
		qArgs.addElement(cutoffDate);
		
		vDML.addElement("delete from CUST_ATTRIBUTES_HISTORY where "
		               + "ATTRIBUTE_ID = ? "
		               + "and CUSTOMER_ID = ? "
		               + "and ARCHIVE_DATETIME <= ?"
		               );
		// The names follow the delete's three placeholders. ARCHIVE_DATETIME here is the selected
		// row's own archive time, not the cutoff.
		dArgs.addElement(new String("ATTRIBUTE_ID"));
		dArgs.addElement(new String("CUSTOMER_ID"));
		dArgs.addElement(new String("ARCHIVE_DATETIME"));
		
		performPurge();
	}
	
	private void setDates() {
		today = CRMTime.getCurrentMillis();
		todayDate = new Date(today);
	}
	
	private Date getRetentionDate() {
		return PurgeManager.getRetentionDate(RetainCustomerAttributesHistory.getInstance().getInt());
	}
		
}
