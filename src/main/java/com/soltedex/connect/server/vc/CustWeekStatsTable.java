/*
 * Eagerly created singleton handle on the CUST_WEEK_STATS table that can total any named column
 * across its rows.
 */
package com.soltedex.connect.server.vc;

import com.soltedex.connect.common.db.DataSummation;
import com.soltedex.connect.common.db.DataTable;

public class CustWeekStatsTable extends DataTable {

	private static CustWeekStatsTable table = new CustWeekStatsTable();

	public static CustWeekStatsTable getInstance() {
		return table;
	}

	private CustWeekStatsTable() {
		super("CUST_WEEK_STATS");
	}
	
	public long getSumOf(String colName){
		    // The column name is passed through unchanged into the summation.
		    DataSummation ds = new DataSummation(colName);
		    return this.getSum(ds);
		  }

}
