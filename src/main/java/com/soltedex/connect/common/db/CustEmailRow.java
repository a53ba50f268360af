/*
 * Typed accessors over one NormalDataRow that pairs a customer id with an email address.
 */
package com.soltedex.connect.common.db;

/**
 * <p>Contains data from a row in the CUST_EMAIL table.</p>
 * 
 */
public final class CustEmailRow extends NormalDataRow {
	protected void setRowDefaults() { }

	public long getCustomerID() { return getLong(Fields.CUSTOMER_ID); }
	public void setCustomerID(long id) { setLong("Customer_ID", id); }
	
	public String getEmailAddress() { return getString(Fields.EMAIL_ADDRESS); }
	/**
	 * Passes false as the third setString argument, as the other email and value setters in this
	 * package do.
	 */
	public void setEmailAddress(String addr) { setString(Fields.EMAIL_ADDRESS, addr, false); }

	private static class Fields {
        public static final String CUSTOMER_ID = "customer_id";
        public static final String EMAIL_ADDRESS = "email_address";
    }
}
