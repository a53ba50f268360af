/*
 * Typed accessors over one MasterDataRow of counter history. Each accessor is mapped to a column
 * named in the nested Fields class. A row ties a double value to a counter, node, VM and component
 * for a start and end date. It also carries creator, type, subtype and special names.
 */
package com.soltedex.connect.common.db;

import java.util.Date;

/**
 * <P>Contains data about one row of the CounterHistory table.</P>
 * 
 */
public final class CounterHistoryRow extends MasterDataRow {
	protected void setRowDefaults() { }

	// GETTERS
	public String getCreatorName() { return getString(Fields.CREATOR_NAME); }
	public String getTypeName() { return getString(Fields.TYPE_NAME); }
	public String getSubtypeName() { return getString(Fields.SUB_TYPE_NAME); }
	public String getSpecialName() { return getString(Fields.SPECIAL_NAME); }
	/**
	 * The start and end dates are stored as separate date columns. Nothing here checks that the
	 * start is before the end.
	 */
	public Date getStartDate() { return getDate(Fields.START_DATE); }
	public Date getEndDate() { return getDate(Fields.END_DATE); }
	public String getNodeName() { return getString(Fields.NODE_NAME); }
	public String getComponentName() { return getString(Fields.COMPONENT_NAME); }
	public long getNodeID() { return getLong(Fields.NODE_ID); }
	public long getVmID() { return getLong(Fields.VM_ID); }
	public long getCounterID() { return getLong(Fields.COUNTER_ID); }
	public double getValue() { return getDouble(Fields.VALUE); }

	// SETTERS
	public void setCreatorName(String creatorName) { setString(Fields.CREATOR_NAME, creatorName); }
	public void setTypeName(String typeName) { setString(Fields.TYPE_NAME, typeName); }
	public void setSpecialName(String specialName) { setString(Fields.SPECIAL_NAME, specialName); }
	public void setSubtypeName(String subtypeName) { setString(Fields.SUB_TYPE_NAME, subtypeName); }
	public void setStartDate(Date date) { setDate(Fields.START_DATE, date); }
	public void setEndDate(Date date) { setDate(Fields.END_DATE, date); }
	/**
	 * Unlike the other name setters in this class, the node and component names pass true as the
	 * third setString argument.
	 */
	public void setNodeName(String name) { setString(Fields.NODE_NAME, name, true); }
	public void setComponentName(String name) { setString(Fields.COMPONENT_NAME, name, true); }
	public void setNodeID(long id) { setLong(Fields.NODE_ID, id); }
	public void setVmID(long id) { setLong(Fields.VM_ID, id); }
	public void setCounterID(long id) { setLong(Fields.COUNTER_ID, id); }
	public void setValue(double value) { setDouble(Fields.VALUE, value); }
	
	/**
	 * Column names used by every accessor. getSubtypeName and setSubtypeName map to sub_type_name.
	 */
	private static class Fields {
		public static final String CREATOR_NAME = "creator_name";
		public static final String TYPE_NAME = "type_name";
		public static final String SPECIAL_NAME = "special_name";
		public static final String SUB_TYPE_NAME = "sub_type_name";
		public static final String START_DATE = "start_date";
		public static final String END_DATE = "end_date";
		public static final String NODE_NAME = "node_name";
		public static final String COMPONENT_NAME = "component_name";
		public static final String NODE_ID = "node_id";
		public static final String VM_ID = "vm_id";
		public static final String COUNTER_ID = "counter_id";
		public static final String VALUE = "value";
	}
}
