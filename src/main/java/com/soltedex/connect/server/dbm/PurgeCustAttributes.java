/*
 * Archives and then deletes customer attribute values for attributes that were deleted longer ago
 * than the retention setting. On a new purge interval, process loads the list of such attributes
 * and works through it front to back. For each attribute it gets or creates a PH log row keyed on
 * the attribute id, and skips the attribute unless that row is NEW. Otherwise each matching
 * CUST_ATTRIBUTES row is copied into CUST_ATTRIBUTES_HISTORY and then deleted. The list is kept
 * between calls, so when PurgeManager.canPurge stops a call, the next call starts again with the
 * same attribute.
 */
package com.soltedex.connect.server.dbm;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.PHCustAttributesRow;
import com.soltedex.connect.common.db.PHCustAttributesTable;
import com.soltedex.connect.common.db.PHRow;
import com.soltedex.connect.common.db.PurgeScheduleRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.dbm.RetainAfterDeletion;

public class PurgeCustAttributes extends PurgeModule {
	
	public int start() {
		VArray vphca = PHCustAttributesTable.getInstance().getInProcessRows();
		for (int i=0;i<vphca.size();i++) {
			PHCustAttributesRow phca = (PHCustAttributesRow) vphca.elementAt(i);
			phca.setStatus(PHRow.NEW);
			phca.update();
		}
		return vphca.size();
	}
	
	private long today = 0;
	/**
	 * Pending attributes. The head is removed only after it is skipped or purged, never when
	 * purging is refused.
	 */
	private VArray arv = null;
	
	public long process(PurgeScheduleRow psr) {
		if (PurgeManager.newDay(today)) {
			today = CRMTime.getCurrentMillis();
			arv = AttributeTable.getInstance().getDeletedExpiredRows(PurgeManager.getRetentionDate(RetainAfterDeletion.getInstance().getInt()));
			Debug.DBMV.println("Purgeable attributes = "+arv.size());
		}
		int ops = 0;
		long rowcount = 0;
		
		updateStatus("Attribute Purge");
		
		// Example with three attributes where the second one's log row is not NEW: the first is
		// purged and counted, the second is removed uncounted, and the third is purged. rowcount
		// sums rows for the two purged attributes.
		while (!arv.isEmpty()) {
			AttributeRow ar = (AttributeRow) arv.firstElement();
			switch (purgeAttribute(ar)) {
			// The current attribute stays at the head of the list, so a later call tries it again.
			case -1 : return ops;
			case 0  : arv.removeFirstElement(); break;
			case 1  : ops++; rowcount += rows; arv.removeFirstElement(); break;
			}
		}
		return rowcount;
	}
	
	private int purgeAttribute(AttributeRow ar) {
		if (! PurgeManager.canPurge()) {
			return -1;
		}
		PHCustAttributesRow phca = PHCustAttributesTable.getInstance().getRow(ar.getID());
		if (phca == null) {
			phca = PHCustAttributesTable.getInstance().createRow(ar.getID());
			phca.update();
		}
		if (phca.getStatus() != PHRow.NEW) {
			return 0;
		}
		Debug.DBMVV.println("Attribute "+ar.getName()+"("+ar.getID()+")"+" sent to Misc. purge handler.");
		handle(phca, ar);
		return 1;
	}
	
	private void handle(PHCustAttributesRow phca, AttributeRow ar) {
		reset();
		jobString = "Attribute "+ar.getName()+"("+ar.getID()+")";
		log = phca;
		query = "select ATTRIBUTE_ID, CUSTOMER_ID, "
		      + "ATTRIBUTE_VALUE, INSERT_DATETIME, INSERT_PROCESS, UPDATE_DATETIME, UPDATE_PROCESS "
                      + "from CUST_ATTRIBUTES where ATTRIBUTE_ID = ?";
		qArgs = new VArray();
		qArgs.addElement(new Long(ar.getID()));
		
		// The archive time is written into the SQL as a literal built by the database's SQL
		// function helper. The seven placeholders take values from the selected row.
		vDML.addElement("insert into CUST_ATTRIBUTES_HISTORY"
		                +" (ARCHIVE_DATETIME, ATTRIBUTE_VALUE, INSERT_DATETIME, INSERT_PROCESS,"
		                +" UPDATE_DATETIME, UPDATE_PROCESS, ATTRIBUTE_ID, CUSTOMER_ID)"
                                +" values "
                                +"("+Database.getSQLFunction().toDateString(CRMTime.getCurrentDate())+","
				+" ?, ?, ?, ?, ?, ?, ?)");
				
		vDML.addElement("delete from CUST_ATTRIBUTES where ATTRIBUTE_ID = ? and CUSTOMER_ID = ?");
		
		dArgs.addElement(new String("ATTRIBUTE_VALUE"));
		dArgs.addElement(new String("INSERT_DATETIME"));
		dArgs.addElement(new String("INSERT_PROCESS"));
		dArgs.addElement(new String("UPDATE_DATETIME"));
		dArgs.addElement(new String("UPDATE_PROCESS"));
		// keys is set to 5, the count of names before the two key columns. The insert's seven
		// placeholders follow all seven names in order, and the delete's two placeholders match
		// the last two names.
		keys = dArgs.size();
		dArgs.addElement(new String("ATTRIBUTE_ID"));
		dArgs.addElement(new String("CUSTOMER_ID"));
		
		performPurge();
	}
	
	
	
}
