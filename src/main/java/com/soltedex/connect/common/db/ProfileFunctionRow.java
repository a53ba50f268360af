/*
 * Link row that pairs one profile ID with one function ID. getFunction turns the function ID into
 * its row through FunctionTable.
 */
package com.soltedex.connect.common.db;

public final class ProfileFunctionRow extends NormalDataRow {

	protected void setRowDefaults() {
	}

	public long getFunctionID() {
		return getLong("function_id");
	}
	public void setFunctionID(long id) {
		setLong("function_id", id);
	}

	public long getProfileID() {
		return getLong("profile_id");
	}
	public void setProfileID(long id) {
		setLong("profile_id", id);
	}

	public FunctionRow getFunction() {
		// The function is looked up again on every call, because nothing is cached.
		return (FunctionRow) FunctionTable.getInstance().getRow(getFunctionID());
	}

}
