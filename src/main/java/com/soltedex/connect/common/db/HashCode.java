/*
 * Loads CODE_MASTER code-name pairs for one column, filtered by table name, and turns codes into
 * display names.
 */
package com.soltedex.connect.common.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class HashCode extends HashDbTable {
	/**
	 * Defaults to GLOBAL when the one-argument constructor is used.
	 */
	private String tableName = "GLOBAL";

	private String colName = null;

	/**
	 * Upper-casing matches the UPPER(COLUMN_NAME) comparison in the query.
	 */
	public HashCode(String i_colName) {
		colName = (i_colName).toUpperCase();
		load();
	}

	public HashCode(String i_colName, String i_tableName) {
		colName = (i_colName).toUpperCase();
		tableName = i_tableName.toUpperCase();
		load();
	}

	public String getString(Long key) {
		String res = (String) get(key);
		// A code with no entry falls back to its own digits: for example, key 42 with no match
		// gives "42".
		if (res == null) {
			res = key.toString();
		}
		return res;
	}

	/**
	 * The key is boxed to Long for the lookup.
	 */
	public String getString(int key) {
		return getString(new Long(key));
	}

	public String getString(long key) {
		return getString(new Long(key));
	}

	// the table name defaults to GLOBAL when none is given
	protected String getSql() {
		String sql = "SELECT CODE, NAME FROM CODE_MASTER" +
				" WHERE UPPER(COLUMN_NAME) = ?";
		if (tableName != null) {
			sql += " AND UPPER(TABLE_NAME) = ?";
		}

		return sql;
	}

	protected void setSqlParam(PreparedStatement pstmt) throws SQLException {
		pstmt.setString(1, colName);
		if (tableName != null) {
			pstmt.setString(2, tableName);
		}
	}
}
