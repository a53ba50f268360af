/*
 * Gives shared access to PREFERENCE_VALUE_MASTER and reads, creates and deletes the value rows of
 * one preference. Every query is keyed by that preference's ID.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

public class PreferenceValueTable extends NormalDataTable {
	
	private static PreferenceValueTable table = new PreferenceValueTable();
	
	public static PreferenceValueTable getInstance() {
		return table;
	}

	private PreferenceValueTable() {
		super("PREFERENCE_VALUE_MASTER");
	}

	public VArray getRows(PreferenceRow preference) {
		DataSelect ds = new DataSelect("PREFERENCE_ID = ?");
		ds.addParam(preference.getID());
		// VALUE_ORDER sorts first, and PREFERENCE_VALUE only breaks ties between equal order
		// numbers.
		ds.setOrder("VALUE_ORDER, PREFERENCE_VALUE");
		return getRows(ds);
	}
	
	public PreferenceValueRow createRow(PreferenceRow preference) {
		// The new row takes the preference's user and is then linked to the preference by its ID.
		PreferenceValueRow row = (PreferenceValueRow) createRow(preference.getUser());
		row.setPreferenceID(preference.getID());
		return row;
	}

	public int deleteRows(PreferenceRow preference) {
		DataDeletion dd = new DataDeletion("PREFERENCE_ID = ?");
		dd.addParam(preference.getID());
		return deleteRows(dd);			
	}
	
	public int deleteRows(PreferenceRow preference, TransactionManager tm) {
		DataDeletion dd = new DataDeletion("PREFERENCE_ID = ?");
		dd.addParam(preference.getID());
                // With a null tm the deletion runs the same way as the one-argument overload.
                if(tm!=null)
                {
		dd.setTransactionManager(tm);
                }
		return deleteRows(dd);			

	}

}
