package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

/**
 * Singleton access layer over GROUP_DETAIL, the group-to-user link table.
 */
public class GroupUsersTable extends NormalDataTable {
	private static GroupUsersTable table = new GroupUsersTable();

	public static GroupUsersTable getInstance() {
		return table;
	}

	private GroupUsersTable() {
		super("GROUP_DETAIL");
	}

	public GroupUsersRow createRow(GroupRow group, UserRow user) {
		GroupUsersRow row = (GroupUsersRow) getInstance().createRow();
		row.setGroupID(group.getID());
		row.setUserID(user.getID());
		return row;
	}

	public GroupUsersRow createRow(GroupRow group, long userID, UserRow user) {
		// The user passed here is the one the row is created for, while userID is the member being
		// linked.
		GroupUsersRow row = (GroupUsersRow) getInstance().createRow(user);

		row.setGroupID(group.getID());
		row.setUserID(userID);

		return row;
	}

	public long getNumOfUsers(GroupRow group) {
		return getCount(group);
	}

	// Get the number of existing users in a particular group.
	public int getCount(GroupRow group) {
		// Counts only members whose user row still exists, because getGroupUsers drops missing
		// users.
		return getGroupUsers(group).size();
	}

	// Get the GroupUsers rows of a particular group.
	public DataRowArray getRows(GroupRow group) {
		DataSelect ds = new DataSelect("GROUP_ID = ?");
		ds.addParam(group.getID());
		return getRows(ds);
	}

	/**
	 * Multi-users delete added to execute a delete statement on GroupUsersTable
	 * 
	 */
	public int deleteRows(GroupRow group) {
		DataDeletion dd = new DataDeletion("GROUP_ID = ?");
		dd.addParam(group.getID());
		return deleteRows(dd);
	}

	/**
	 * Multi-users delete added to execute a delete statement on GroupUsersTable,
	 * using the given transaction manager when one is passed
	 */
	public int deleteRows(GroupRow group, TransactionManager tm) {
		DataDeletion dd = new DataDeletion("GROUP_ID = ?");
		dd.addParam(group.getID());
		// With a null tm the deletion runs under its default transaction handling.
		if (tm != null)
			dd.setTransactionManager(tm);
		return deleteRows(dd);
	}

	public VArray getGroupUsers(GroupRow group) {
		DataSelect ds = new DataSelect("GROUP_ID = ?");
		ds.addParam(group.getID());
		VArray temp = getRows(ds);
		UserRow user = null;
		VArray users = new VArray();
		for (int i = 0; i < temp.size(); i++) {
			GroupUsersRow gur = (GroupUsersRow) temp.elementAt(i);
			user = gur.getUserRow();
			// Links that point at a deleted user are left out.
			if (user != null)
				users.addElement(user);
		}
		return users;
	}
}
