package com.soltedex.connect.common.db;

import com.solritra.common.lib.StringHashtable;
import com.solritra.common.lib.VArray;

/**
 *	code table methods to implement code decoding functionality.
 *
 */

public class CodeTable extends NormalDataTable {
	private static CodeTable table = new CodeTable(); 

	/**
	 *		globally accessible static methods
	 */
	public static CodeTable getInstance() { return table; }
	
	/**
	 *		private constructor must prevent instance creation
	 */
	private CodeTable() {
		super("CODE_MASTER");
	}
	
	/**
	 * Cache of decoded names keyed "table.column.code", for example "GLOBAL.STATUS_CODE.2"; it is
	 * never cleared, so later name changes in the table are not picked up.
	 */
	private StringHashtable codeValues = new StringHashtable();
	
	/**
	 *		main method to decode codes given column name and code.
	 *		assume "GLOBAL" for table name
	 */
	public String decode(String columnName, int code) {
		return decode("GLOBAL", columnName, code);
	}
	
	/**
	 *		main method to decode codes given table name, column name, and code
	 */
	public String decode(String tableName, String columnName, int code) {
		String key = tableName + "." + columnName + "." + code;
		String value = (String)codeValues.get(key);
		
		// Misses are not cached, so an unknown code queries the table on every call and returns
		// the key itself.
		if (value == null) {
			String where = "TABLE_NAME = ? \n and COLUMN_NAME = ? \n and CODE = ?";
			DataSelect ds = new DataSelect(where);
		
			ds.addParam(tableName);
			ds.addParam(columnName);
			ds.addParam(code);
			CodeRow row = (CodeRow)getRow(ds);			
			if (row != null) {
				value = row.getName();
				// A row with a null name is cached as its key, giving the same result as a missing
				// row without another query.
				if (value == null) {
					value = key;
				}
				codeValues.put(key, value);
			}
		}
		
		return value != null ? value : key;
	}
	
	/**
	 *		Look up all codes for a given column name (assume "GLOBAL" for tableName)
	 */
	public VArray getCodes(String columnName) {
		return getCodes("GLOBAL", columnName);
	}
	
	/**
	 *		get all codes for a named column defined on a named table.
	 */
	public VArray getCodes(String tableName, String columnName) {
		String where = "TABLE_NAME = ? and COLUMN_NAME = ? ";
		DataSelect ds = new DataSelect(where);

		ds.addParam(tableName);
		ds.addParam(columnName);
		return getRows(ds);			
	}	
}
