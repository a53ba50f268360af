/*
 * Maps the generic attribute-value row onto the preference_id and preference_value columns of a
 * preference value.
 */
package com.soltedex.connect.common.db;

public final class PreferenceValueRow extends AttributeValueRow {

	public long getPreferenceID() {
		return getLong("preference_id");
	}
	public void setPreferenceID(long id) {
		setLong("preference_id", id);
	}

	/**
	 * Attribute ID and preference ID are the same column, so setting either one changes both.
	 */
	public long getAttributeID() {
		return getPreferenceID();
	}
	public void setAttributeID(long id) {
		setPreferenceID(id);
	}

	public String getValue() {
		return getString("preference_value");
	}
	public void setValue(String value) {
		setString("preference_value", value, false);
	}
}
