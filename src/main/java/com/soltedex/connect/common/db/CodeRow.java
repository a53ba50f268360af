package com.soltedex.connect.common.db;

/**
 *	row class for multi-lingual names and descriptions for globally enumerated codes.
 *
 */
public final class CodeRow extends NormalDataRow {
	
	protected void setRowDefaults() {
	}
	
	public int getCode() {
		return getInt("code");		
	}
	public void setCode(int code) {
		setInt("code", code);
	}
	
	public static final String TABLE_GLOBAL = "GLOBAL";
	/**
	 * "GLOBAL" marks codes that belong to no single table.
	 */
	public String getTableName() {
		return getString("table_name");
	}
	/**
	 *		Normally "GLOBAL" for globally defined codes
	 */
	public void setTableName(String tableName) {
		setString("table_name", tableName, false);
	}
	
	/**
	 *		The searchable column name for the code.
	 *		For example, "INTERACTION_TYPE_CODE"
	 */
	public String getColumnName() {
		return getString("column_name");
	}
	public void setColumnName(String columnName) {
		setString("column_name", columnName, false);
	}
	
	public String getName() {
		return getString("name");
	}
	public void setName(String name) {
		setString("name", name);
	}
	
	public String getDescription() {
		return getString("description");
	}
	public void setDescription(String description) {
		setString("description", description);
	}
	
	public int getStatus() {
		return getInt("status_code");
	}
	public void setStatus(int status) {
		setInt("status_code", status);
	}
	public String getStatusName() {
		return decode("status_code");
	}
}
