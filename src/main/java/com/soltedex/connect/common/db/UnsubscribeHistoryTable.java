/*
 * Eager singleton handle for the UNSUBSCRIPTION_HISTORY table; the private constructor keeps
 * getInstance returning the one instance.
 */
package com.soltedex.connect.common.db;

public class UnsubscribeHistoryTable extends DataTable {
	
	private static UnsubscribeHistoryTable table = new UnsubscribeHistoryTable();
	
	public static UnsubscribeHistoryTable getInstance() {
		return table;
	}
	
	private UnsubscribeHistoryTable() {
		super("UNSUBSCRIPTION_HISTORY");
	}
	
}
