/*
 * Typed accessors over one NormalDataRow that links a customer id and an attribute id to a string
 * value.
 */
package com.soltedex.connect.common.db;

import java.util.Date;

/**
 * Contains data from a row in the CUST_ATTRIBUTES table.
 * 
 */
@Deprecated
public final class CustAttributesRow extends NormalDataRow {
	protected void setRowDefaults() { }

	public long getCustomerID() { return getLong(Fields.CUSTOMER_ID); }	
	public void setCustomerID(long id) { setLong(Fields.CUSTOMER_ID, id); }
	
	public long getAttributeID() { return getLong(Fields.ATTRIBUTE_ID); }
	public void setAttributeID(long id) { setLong(Fields.ATTRIBUTE_ID, id); }
	
	public String getValue() { return getString(Fields.VALUE); }
	public void setValue(String value) { setString(Fields.VALUE, value, false); }
	/**
	 * Stores a Date as its epoch milliseconds written in decimal. For example, a date 1500 ms
	 * after the epoch is stored as "1500". value must not be null, because getTime is called on
	 * it.
	 */
	public void setValue(Date value) { setValue(Long.toString(value.getTime())); }
	
	private static class Fields {
        public static final String CUSTOMER_ID = "customer_id";
        public static final String ATTRIBUTE_ID = "attribute_id";
        public static final String VALUE = "attribute_value";
    }
}
