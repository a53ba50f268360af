/*
 * Orders master data rows by name, ignoring case, through the library Compare interface.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.Compare;

public class CompareByNameCaseInsensitive implements Compare{
	public int compare(Object obj1, Object obj2) {
		String name1 = ((MasterDataRow)obj1).getName();
		String name2 = ((MasterDataRow)obj2).getName();
		
		// Null names count as empty strings, so they sort before any non-empty name.
		if (name1 == null)
			name1 = "";
		if (name2 == null)
			name2 = "";
		
		// Both names are upper-cased before compareTo, so "apple" against "Banana" compares
		// "APPLE" with "BANANA" and gives a negative result.
		name1 = name1.toUpperCase();
		name2 = name2.toUpperCase();
		
		return name1.compareTo(name2);
	}
}
