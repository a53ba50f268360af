package com.soltedex.connect.common.db;

/**
 *  
 * Persistent user and profile preferences are stored in this table
 *  
 */

public class UserPreferencesTable extends DataTable {

	/**
	 * Singleton for the USER_PREFERENCES table; obtain it via getInstance().
	 */
	private static UserPreferencesTable table = new UserPreferencesTable();
	
	public static UserPreferencesTable  getInstance(){
		return table;
	}
	
	private UserPreferencesTable() {
		super("USER_PREFERENCES");
	}
}
