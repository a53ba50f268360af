package com.soltedex.connect.common.db;

import java.util.Date;

/**
 * Row of CUST_PREFERENCES: a customer's value for one preference, with dates from which it takes
 * effect and on which it ends. The values are held as strings.
 */
public final class CustPreferencesRow extends NormalDataRow {
	protected void setRowDefaults() { }

	/**
	 * Returns the unique ID of the customer associated with a given row.
	 * 
	 * @return The CUSTOMER_ID field.
	 */
	public long getCustomerID() { return getLong(Fields.CUSTOMER_ID); }

	/**
	 * <p>Sets the unique ID of the customer associated with this row.</p>
	 * 
	 * @param id 
	 */
	public void setCustomerID(long id) { setLong(Fields.CUSTOMER_ID, id); }
	
	/**
	 * Returns the unique ID of the preference associated with a given row.
	 * 
	 * @return The PREFERENCE_ID field.
	 */
	public long getPreferenceID() { return getLong(Fields.PREFERENCE_ID); }
	
	/**
	 * <p>Sets the unique ID of the preference associated with this row.</p>
	 * 
	 * @param id
	 */
	public void setPreferenceID(long id) { setLong(Fields.PREFERENCE_ID, id); }
	
	/**
	 * Returns the value for a given customer preference.
	 * This value has a String type in the database, but it can also include
	 * int, long (or date - which is long in ms) types in string form.
	 * 
	 * @return The PREFERENCE_VALUE field.
	 */
	public String getValue() { return getString(Fields.VALUE); }
	
	/**
	 * <p>Sets the value of a given customer preference.</p>
	 * 
	 * @param value
	 */
	public void setValue(String value) { setString(Fields.VALUE, value, false); }
	
	/**
	 * <p>Sets the value of a Date-typed customer preference;
	 * the value is stored as its time in milliseconds in string format.</p>
	 * 
	 * @param value
	 */
	public void setValue(Date value) { setValue(Long.toString(value.getTime())); }
	
	/**
	 * Returns the effective date for a given customer preference.
	 * 
	 * @return The EFFECTIVE_DATE field.
	 */
	public Date getEffectiveDate() { return getDate(Fields.EFFECTIVE_DATE); }
	
	/**
	 * Sets the effective date for a given customer preference.
	 * 
	 * @param d
	 */
	public void setEffectiveDate(Date d) { setDate(Fields.EFFECTIVE_DATE, d); }
	
	/**
	 * Returns the termination date for a given customer preference.
	 * 
	 * @return The TERMINATION_DATE field.
	 */
	public Date getTerminationDate() { return getDate(Fields.TERMINATION_DATE); }
	
	/**
	 * Sets the termination date for a given customer preference.
	 * 
	 * @param d
	 */
	public void setTerminationDate(Date d) { setDate(Fields.TERMINATION_DATE, d); }
	
	// Holds CUST_PREFERENCES field names
	private static class Fields {
        public static final String CUSTOMER_ID = "customer_id";
        public static final String PREFERENCE_ID = "preference_id";
        public static final String VALUE = "preference_value";
        public static final String EFFECTIVE_DATE = "effective_date";
        public static final String TERMINATION_DATE = "termination_date";
    }
}
