/*
 * Typed accessors over one MasterDataRow that defines a counter: its creator, type and subtype
 * names plus an integer aggregation type code, each mapped to a column in the nested Fields class.
 */
package com.soltedex.connect.common.db;

public final class CounterRow extends MasterDataRow {
	
	public String getCreatorName() { return getString(Fields.CREATOR_NAME); }
	public void setCreatorName(String creatorName) {
	    setString(Fields.CREATOR_NAME, creatorName);
	}
	
	public String getTypeName() { return getString(Fields.TYPE_NAME); }
	public void setTypeName(String typeName) {
	    setString(Fields.TYPE_NAME, typeName);
	}

	public String getSubTypeName() { return getString(Fields.SUB_TYPE_NAME); }
	public void setSubTypeName(String subTypeName) {
	    setString(Fields.SUB_TYPE_NAME, subTypeName);
	}

	/**
	 * Returns the raw code stored in agg_type_code. No range check is made on read or write.
	 */
	public int getAggType() { return getInt(Fields.AGG_TYPE_CODE); }
	public void setAggType(int type) {
	    setInt(Fields.AGG_TYPE_CODE, type);
	}

	protected void setRowDefaults() { }

	private static class Fields {
	    public static final String CREATOR_NAME = "creator_name";
	    public static final String TYPE_NAME = "type_name";
	    public static final String SUB_TYPE_NAME = "sub_type_name";
	    public static final String AGG_TYPE_CODE = "agg_type_code";
	}
}
