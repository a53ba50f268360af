/*
 * Singleton access to CUST_PREFERENCES rows keyed by customer id and preference id. addPreference
 * builds a new row with both ids and a value. The lookups filter on the ids, and optionally on the
 * value, returning either one row or every match. One getRows form can run inside a caller's
 * transaction.
 */
package com.soltedex.connect.common.db;

public class CustPreferencesTable extends NormalDataTable {
	private static CustPreferencesTable table = new CustPreferencesTable();
	
	public static CustPreferencesTable getInstance() {		
		
		return table;
	} 
	
	private CustPreferencesTable() {
		super("CUST_PREFERENCES");
	} 
	
	/**
	 * Creates a new row on each call rather than reusing an existing row for the same customer and
	 * preference.
	 */
	public CustPreferencesRow addPreference (CustomerRow cust, PreferenceRow pref, String prefvalue) {
						
		CustPreferencesRow row = (CustPreferencesRow)createRow();
		row.setCustomerID(cust.getID());
		row.setPreferenceID(pref.getID());
		row.setValue(prefvalue);
		return row;
					
	}
	
	/**
	 * Matches the stored string exactly. A Date value must therefore be passed in the millisecond
	 * string form that CustPreferencesRow.setValue(Date) writes; for example, 1500 ms after the
	 * epoch is "1500".
	 */
	public CustPreferencesRow getRowByCustPrefValue (CustomerRow customer, PreferenceRow pref, String value) {
			
		String where = Fields.CUSTOMER_ID + " = ? and " + Fields.PREFERENCE_ID + " = ? and " + Fields.PREFERENCE_VALUE + " = ? ";
		DataSelect ds = new DataSelect (where);
		ds.addParam(customer.getID());
		ds.addParam(pref.getID());
		ds.addParam(value);
		return (CustPreferencesRow)getRow(ds);	
	}
	
	
	/**
	 * Returns a single row through getRow. getRows returns every row for the same pair.
	 */
	public CustPreferencesRow getRowByCustPref(CustomerRow customer, PreferenceRow pref) {
		
		String where = Fields.CUSTOMER_ID + " = ? and " + Fields.PREFERENCE_ID + " = ?";	
		DataSelect ds = new DataSelect (where);
		ds.addParam(customer.getID());
		ds.addParam(pref.getID());
		return (CustPreferencesRow)getRow(ds);
		
	}

	public DataRowArray getRows(CustomerRow customer, PreferenceRow pref) {
	    // Passing null means no transaction manager is set on the select.
	    return getRows(customer, pref, null);
	}
	
	/**
	 * Gets all rows for a given customer-preference pair.
	 * 
	 * @param customer
	 * @param pref
	 * @param tm transaction manager to use, or null for none
	 * @return All rows for that customer-preference pair.
	 */
	public DataRowArray getRows(	
			CustomerRow customer, PreferenceRow pref, TransactionManager tm) {		
		String where = Fields.CUSTOMER_ID + " = ? and " + Fields.PREFERENCE_ID + " = ?";	
		DataSelect ds = new DataSelect (where);
		// The transaction manager is set only when one is given, so a null tm leaves the select
		// with its default.
		if (tm != null) ds.setTransactionManager(tm);
		ds.addParam(customer.getID());
		ds.addParam(pref.getID());
		return getRows(ds);
		
	}
		
	private static class Fields {
		public static final String CUSTOMER_ID = "CUSTOMER_ID";
		public static final String PREFERENCE_ID = "PREFERENCE_ID";
		public static final String PREFERENCE_VALUE = "PREFERENCE_VALUE";
	}
}
