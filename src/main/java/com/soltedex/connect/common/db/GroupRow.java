/*
 * A company group row that starts out active and reaches its member users through GroupUsersTable.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

public final class GroupRow extends CompanyDataRow {
	// status: active
	public static final int STATUS_ACTIVE = 1;

	protected void setRowDefaults() {
		setStatus(STATUS_ACTIVE);
	}

	// Creates a GroupUser object, initializing the GROUP_ID and USER_ID.
	public GroupUsersRow addUser(UserRow user) {
		return GroupUsersTable.getInstance().createRow(this, user);
	}

	/**
	 * The count loads each member's user row and skips rows with no user found. It can therefore
	 * be lower than the number of membership rows.
	 */
	public int getCount() {
		return GroupUsersTable.getInstance().getCount(this);
	}

	public VArray getGroupUsers() {
		return GroupUsersTable.getInstance().getGroupUsers(this);

	}

	public boolean canDelete() {
		return true;
	}

}
