/*
 * Request type that adds nothing to DataQuery but its two constructors.
 */
package com.soltedex.connect.common.db;

public class DataUpdate extends DataQuery {
	public DataUpdate() {
	}
	public DataUpdate(String where) {
		super(where);
	}
}
