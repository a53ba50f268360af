package com.soltedex.connect.common.db;

/**
 * Provides access to the CUST_RECENT_STATS table.
 * 
 */
public final class CustRecentStatsTable extends DataTable {
	private static CustRecentStatsTable table = new CustRecentStatsTable();
	
	public static CustRecentStatsTable getInstance() {
		return table;
	}
	
	private CustRecentStatsTable() {
		super("CUST_RECENT_STATS");
	}
	
	/**
	 * Creates a record in this table.
	 * 
	 * @param customerId
	 * @return a new row with the given customerId
	 */
	public CustRecentStatsRow createRow(long customerId) {
		// The only way to set the key is setCustomerID, because setID asserts.
		CustRecentStatsRow crs = (CustRecentStatsRow)createRow();
		crs.setCustomerID(customerId);
		return crs;
	}
	
	/**
	 * Returns the row for a given customerId in this table.
	 * 
	 * @param tm
	 * @param customerId
	 * @return The row for customerId.
	 */
	public CustRecentStatsRow getRowByCustomer(TransactionManager tm, long customerId) {
		// Reads inside tm, so it sees updates in that transaction that have not been committed
		// yet.
		String where = "CUSTOMER_ID = ?";
		DataSelect ds = new DataSelect(where);
		ds.addParam(customerId);
		ds.setTransactionManager(tm);
		return (CustRecentStatsRow)this.getRow(ds);
	}

}
