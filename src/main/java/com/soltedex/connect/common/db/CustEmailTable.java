/*
 * Singleton lookups of CUST_EMAIL rows by customer id, by email address, or by both together.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

/**
 * Provides access to CUST_EMAIL data.
 * 
 */
public final class CustEmailTable extends NormalDataTable {
	private static CustEmailTable table = new CustEmailTable();
	
	public static CustEmailTable getInstance() {
		return table;
	}
	
	private CustEmailTable() {
		super("CUST_EMAIL");
	}

	public CustEmailRow getCustEmail(long custID, String emailAddr) {
		// The newline inside the clause is only whitespace to SQL. The customer id binds first,
		// then the address.
		String where = 
			 Fields.CUSTOMER_ID + " = ?\n and " 
			 + Fields.EMAIL_ADDRESS + " = ?";
		DataSelect ds = new DataSelect(where);
		ds.addParam(custID);
		ds.addParam(emailAddr);
		return (CustEmailRow)getRow(ds);
	}

	public VArray getCustEmailByCust(long custID) {
		DataSelect ds = new DataSelect(Fields.CUSTOMER_ID + " = ?");
		ds.addParam(custID);
		return getRows(ds);
	}

	/**
	 * Filters on the address alone and returns one row through getRow, whereas getCustEmailByCust
	 * returns every row for a customer.
	 */
	public CustEmailRow getCustEmailByEmail(String emailAddr) {
		DataSelect ds = new DataSelect(Fields.EMAIL_ADDRESS + " = ?");
		ds.addParam(emailAddr);
		return (CustEmailRow)getRow(ds);
	}

	private static class Fields {
		public static final String CUSTOMER_ID = "CUSTOMER_ID";
		public static final String EMAIL_ADDRESS = "EMAIL_ADDRESS";
	}
}
