/*
 * Gives shared access to the company-scoped PREFERENCE_MASTER table with two queries: listing the
 * bounded preferences of a user's company, and checking whether a preference name is already used
 * in that company.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

public class PreferenceTable extends CompanyDataTable {

	private static PreferenceTable table = new PreferenceTable();
	
	public static PreferenceTable getInstance() {
		return table;
	}
	
	
	private PreferenceTable() {
		super("PREFERENCE_MASTER");
	}
	
	public VArray getBoundedPreferences(UserRow user) {
		// Only rows with BOUNDED_IND 'Y' and a positive ID in the user's company are returned,
		// sorted by name.
		String where = "PREFERENCE_ID > 0 and BOUNDED_IND = ? and COMPANY_ID = ?";
		DataSelect ds = new DataSelect(where);
		ds.addParam("Y");
		ds.addParam(user.getCompanyID());
		ds.setOrder("name");
		return getRows(ds);
	}

	public boolean NameExists(String preferenceName, UserRow user, long id) {
		long compid = user.getCompanyID();
		// Both sides are upper-cased, so the match ignores case, and the row whose ID equals id is
		// skipped. Renaming preference 42 to "Color" is therefore not blocked by its own row, but
		// the check returns true if another row is named "COLOR".
		String where = "upper(NAME) = ? and COMPANY_ID = ? and  PREFERENCE_ID <> ?";
		DataSelect ds = new DataSelect(where);
		ds.addParam(preferenceName.toUpperCase());
		ds.addParam(compid);
		ds.addParam(id);
		DataRow row = getRow(ds);
		if(row != null){
			return true;
		}
		else{
			return false;
		}
	}
}
