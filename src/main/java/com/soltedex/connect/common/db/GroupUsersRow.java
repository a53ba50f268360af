package com.soltedex.connect.common.db;

// This is a sub object of the GroupRow. Basically, instead of each user
// knowing what Groups they belong to, the Group as a whole knowing its users.

public final class GroupUsersRow extends NormalDataRow {
	protected void setRowDefaults() {
	}

	public long getUserID() {
		return getLong("user_id");
	}

	public void setUserID(long id) {
		setLong("user_id", id);
	}

	public long getGroupID() {
		return getLong("group_id");
	}

	public void setGroupID(long id) {
		setLong("group_id", id);
	}

	/**
	 * Same lookup as getUserRow.
	 */
	public UserRow getGroupUser() {
		return getUserRow();
	}

	public UserRow getUserRow() {
		return (UserRow) UserTable.getInstance().getRow(getUserID());
	}
}
