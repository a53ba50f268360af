/*
 * Gives typed access to a row of an external table where each customer attribute value is stored
 * in its own row, with the join, value and attribute column names taken from the attached
 * attribute definition. An attribute must be attached before any accessor is used.
 */
package com.soltedex.connect.common.db;

public final class RowPerCustAttributesRow
	extends BaseCustAttributesRow
{
	private static final long serialVersionUID = 1L;

	protected void setRowDefaults() {
	}

	public long getCustomerID() {
		return getLong(getAttribute().getExtTableJoinField());
	}
	public void setCustomerID(long id) {
		setLong(getAttribute().getExtTableJoinField(), id);
	}
	
	public String getValue() {
		return getString(getAttribute().getExtTableValueField());
	}
	
	public void setValue(String value) {
		setString(getAttribute().getExtTableValueField(), value, false);
	}
	
	/**
	 * This returns the attached attribute's own ID, not the value stored in the attribute column
	 * that setAttributeID writes.
	 */
	public long getAttributeID() {
		return getAttribute().getID();
	}
	public void setAttributeID(long id) {
		setLong(getAttribute().getExtTableAttrField(), id);
	}
	
}
