/*
 * Row of the CUST_RECENT_STATS table, giving typed long access to the customer id and total bounce
 * count.
 */
package com.soltedex.connect.server.vc;

import com.soltedex.connect.common.db.DataRow;

public final class CustRecentStatsRow extends DataRow {

	/**
	 * No defaults are set, so new rows start with only what the setters write.
	 */
	protected void setRowDefaults() {
	}

	public long getCustomerID() {
		return getLong("CUSTOMER_ID");
	}

	public void setCustomerID(long customerID) {
		setLong("CUSTOMER_ID", customerID);
	}

	public long getTotalBounces() {
		return getLong("TOTAL_BOUNCES");
	}

	public void setTotalBounces(long totalBounces) {
		setLong("TOTAL_BOUNCES", totalBounces);
	}

}
