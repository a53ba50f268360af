/*
 * Company-scoped profile row that reaches its functions through PROFILE_FUNCTIONS link rows and
 * its users through UserTable.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

public final class ProfileRow extends CompanyDataRow {

	protected void setRowDefaults() {
	}

	public ProfileFunctionRow addFunction(FunctionRow function) {
		return ProfileFunctionTable.getInstance().createRow(this, function);
	}

	/**
	 * Reads the profile's link rows, then looks up each FunctionRow one link at a time, keeping
	 * the link order. The result is presized to the number of links.
	 */
	public VArray getFunctions() {
		VArray profileFunctions = ProfileFunctionTable.getInstance().getRows(this);
		VArray functions = new VArray(profileFunctions.size());
		for (int i = 0; i < profileFunctions.size(); i++) {
			ProfileFunctionRow pfr = (ProfileFunctionRow) profileFunctions.elementAt(i);
			functions.addElement(pfr.getFunction());
		}
		return functions;
	}

        public VArray getUsers() {
		return UserTable.getInstance().getRows(this);
	}

}
