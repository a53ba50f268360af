package com.soltedex.connect.common.db;

/**
 * 
 * Persistent user and profile specific preferences are stored in this row. 
 *   
 */

public final class UserPreferencesRow extends DataRow{

	/**
	 * No defaults; name and value start unset.
	 */
	@Override
	protected void setRowDefaults() {
	}

	public String getName() {
		return getString("user_pref_name");
	}

	public void setName(String name) {
		setString("user_pref_name", name);
	}

	public String getValue() {
		return getString("user_pref_value");
	}

	public void setValue(String value) {
		setString("user_pref_value", value);
	}
}
