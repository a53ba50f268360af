/*
 * Holds one function master row, with fixed function numbers and their display texts. It also
 * gathers the users who hold this function through any profile in a given user's company.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

public class FunctionRow extends MasterDataRow {
	// Function numbers
	public static final int CAMPAIGNS = 1;
	public static final int LOCKDOWN_OVERRIDE = 2;
	public static final int CONTENT_APPROVAL = 3;

	public static final int LAUNCH_APPROVAL = 4;
	public static final int ADMIN = 5;
	public static final int REPORTS = 6;
	public static final int CUSTOMER_INFORMATION = 7;
	public static final int SECURITY = 8;
	public static final int EXPORT_CL = 9;
	public static final int CONVERSATION = 10;
	public static final int CONNECTWEB = 11;
	public static final int IMPORT_CUST = 12;
	public static final int MODIFY_SMPP = 13;
	public static final int SUPERUSER = 14;

	// Function text
	public static final String CREATE_EDIT_CAMPAIGN = "Create/Edit Campaign";
	public static final String OVERRIDE_LOCKDOWN = "Override Lockdowns";
	public static final String APPROVE_CONTENT = "Approve Content";

	public static final String APPROVE_LAUNCH = "Approve Launch";
	public static final String USE_ADMINISTRATIVE_TOOLS = "Use Administrative Tools";
	public static final String VIEW_REPORTS = "View Reports";
	public static final String VIEW_EDIT_CUST_INFO = "View/Edit Customer Information";
	public static final String ADMINISTER_USER_PRIVILEGE = "Administer Users and Privileges";
	public static final String EXPORT_CUSTOMER_LISTS = "Export Customer Lists";
	public static final String ADMINISTER_CONNECTWEB = "Administer Connectweb";
	public static final String IMPORT_CUSTOMERS = "Import Customers";
	public static final String MODIFY_SMPP_TEXT = "Modify SMPP settings";
	public static final String SUPERUSER_TEXT = "SUPERUSER";

	protected void setRowDefaults() {
	}

	// Get a list of users from all the profiles with this function in a
	// company.
	public VArray getUsers(UserRow user) // The user determines the company.
	{
		// For each profile with this function, add the users of that profile to
		// a list.
		VArray users = new VArray();
		// Each profile-function link row for this function names one profile, and that profile is
		// loaded by its id.
		ProfileTable profileTable = ProfileTable.getInstance();
		VArray profileFunctions = ProfileFunctionTable.getInstance().getRows(
				this);

		for (int i = 0; i < profileFunctions.size(); i++) {
			ProfileFunctionRow pfr = (ProfileFunctionRow) profileFunctions
					.elementAt(i);
			ProfileRow profile = (ProfileRow) profileTable
					.getRow(pfr.getProfileID());
			// Only profiles in the same company as the given user add users. Nothing here checks
			// whether a user is already in the list.
			if (profile.getCompanyID() == user.getCompanyID()) {
				users.append(profile.getUsers());
			}
		}
		// The list is empty when no profile in the user's company has this function.
		return users;
	}
}
