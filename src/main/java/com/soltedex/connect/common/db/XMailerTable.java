/*
 * Single shared instance for X_MAILER_MASTER; all its queries come from MasterDataTable.
 */
package com.soltedex.connect.common.db;

/*
 * This represents the X_MAILER_MASTER table.
 */

public class XMailerTable extends MasterDataTable {

	/**
	 * Created at class load; the private constructor prevents other instances.
	 */
	private static XMailerTable table = new XMailerTable();
	public static XMailerTable getInstance() {
		return table;
	}
	private XMailerTable() {
		super("X_MAILER_MASTER");
	}
}
