/*
 * Gives single shared access to the FUNCTION_MASTER table, created once when the class loads.
 */
package com.soltedex.connect.common.db;

public class FunctionTable extends MasterDataTable {
	private static FunctionTable table = new FunctionTable();

	public static FunctionTable getInstance() {
		return table;
	}

	private FunctionTable() {
		super("FUNCTION_MASTER");
	}
}
