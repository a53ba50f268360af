/*
 * Eagerly created singleton handle on the CUST_RECENT_STATS table that can total any named column.
 */
package com.soltedex.connect.server.vc;

import com.soltedex.connect.common.db.DataSummation;
import com.soltedex.connect.common.db.DataTable;

public class CustRecentStatsTable extends DataTable {

	private static CustRecentStatsTable table = new CustRecentStatsTable();

	public static CustRecentStatsTable getInstance() {
		return table;
	}

	private CustRecentStatsTable() {
		super("CUST_RECENT_STATS");
	}
	
	public long getSumOf(String colName)
	  {
	    // The column name is passed through unchanged, so it must be a real column of this table.
	    DataSummation ds = new DataSummation(colName);
	    return this.getSum(ds);
	  }

}
