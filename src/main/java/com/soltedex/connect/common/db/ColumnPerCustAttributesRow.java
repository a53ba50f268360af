/*
 * Customer attribute row whose column names come from the attribute's extension table definition:
 * the join field holds the customer key and the value field holds the value. Every accessor except
 * the empty setAttributeID goes through getAttribute().
 */
package com.soltedex.connect.common.db;

import java.sql.Types;
import java.util.Date;

/**
 *		BaseCustAttributesRow implementation for per column customer attribute type.
 *
 */
public final class ColumnPerCustAttributesRow extends BaseCustAttributesRow{
	private static final long serialVersionUID = 1L;

	protected void setRowDefaults() {}

	public long getCustomerID() { return getLong(getAttribute().getExtTableJoinField()); }
	public void setCustomerID(long uid) { setLong(getAttribute().getExtTableJoinField(), uid); }	
	public void setCustomerID(String externalCustomerID) { setString(getAttribute().getExtTableJoinField(), externalCustomerID); }
	
	public String getValue() { return getString(getAttribute().getExtTableValueField()); }
	/**
	 * If the value column is a JDBC TIMESTAMP, the string is parsed as epoch milliseconds (for
	 * example "1000" is one second after the epoch), and a non-numeric string throws
	 * NumberFormatException. Any other type is stored as the string.
	 */
	public void setValue(String value) { 
		int type = this.getColumnType(getAttribute().getExtTableValueField()) ;
		if (Types.TIMESTAMP == type)
			setDate(getAttribute().getExtTableValueField(), new Date(Long.parseLong(value)));			
		else 
			setString(getAttribute().getExtTableValueField(), value, false);
	}

	/**
	 * The ID comes from the attribute object, not from a column of this row.
	 */
	public long getAttributeID() { return getAttribute().getID(); }
	public void setAttributeID(long attributeID) {
  	  
	}
}
