/*
 * Gives shared access to the company-scoped PROFILE_MASTER table and adds no queries of its own.
 */
package com.soltedex.connect.common.db;

public class ProfileTable extends CompanyDataTable {

	private static ProfileTable table = new ProfileTable();

	public static ProfileTable getInstance() {
		return table;
	}

	private ProfileTable() {
		super("PROFILE_MASTER");
	}

}
