/*
 * Builds the list of preferences for the current user (from getUser) by reading PreferenceTable
 * and adding the rows through the inherited addPreferences.
 */
package com.soltedex.connect.common.bl.admin;

import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.PreferenceTable;

/**
 * Preference list bo class 
 */
public class PreferenceList extends AttributeList
{
	public PreferenceList()
	{
		super(true);
				
		DataRowArray dataRowArray = PreferenceTable.getInstance().getRows(getUser());
		
		addPreferences(dataRowArray);
	}
}
