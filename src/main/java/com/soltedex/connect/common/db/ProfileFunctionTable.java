/*
 * Gives shared access to PROFILE_FUNCTIONS, the link between profiles and functions. It builds
 * link rows for a profile, lists links by profile or by function, and deletes all links of a
 * profile in one statement.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

public class ProfileFunctionTable extends NormalDataTable {

	private static ProfileFunctionTable table = new ProfileFunctionTable();

	public static ProfileFunctionTable getInstance() {
		return table;
	}

	private ProfileFunctionTable() {
		super("PROFILE_FUNCTIONS");
	}

	public ProfileFunctionRow createRow(ProfileRow profile, long functionID) {
		// No user is passed to createRow here, and only the two IDs are set on the new row.
		ProfileFunctionRow row = (ProfileFunctionRow) getInstance().createRow();
		row.setFunctionID(functionID);
		row.setProfileID(profile.getID());
		return row;
	}

	public ProfileFunctionRow createRow(ProfileRow profile, FunctionRow function) {
		return createRow(profile, function.getID());
	}

	public VArray getRows(ProfileRow profile) {
		DataSelect ds = new DataSelect("PROFILE_ID = ?");
		ds.addParam(profile.getID());
		return getRows(ds);
	}

	/**
	 * Deletes every function link of the profile at once and returns the int from the inherited
	 * deleteRows.
	 */
	public int deleteRows(ProfileRow profile) {
		DataDeletion dd = new DataDeletion("PROFILE_ID = ?");
		dd.addParam(profile.getID());
		return deleteRows(dd);
	}

        public VArray getRows(FunctionRow function) {
		DataSelect ds = new DataSelect("FUNCTION_ID = ?");
		ds.addParam(function.getID());
		return getRows(ds);
	}
}
