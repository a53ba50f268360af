package com.soltedex.connect.common.db;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;

/*
 * A grouping result contains the following four things:
 * 1) table name for appropriate code look up
 * 2) field name for appropriate code look up
 * 3) a list of GroupingItemCount objects
 * 4) ability to add a analysis result
 *
 * For example, if the field is APPROVED_IND in LAUNCH_MASTER, possible
 * rows will include:
 *
 * "Yes (1)", 10
 * "No (0)", 5
 * "No Selection Required (NULL)", 3
 */

public class GroupingResult extends CRMObject {

	private String tableName;

	private String codeColumnName;

	private VArray results = new VArray();

	/**
	 * constructs a grouped result item
	 */
	GroupingResult(String tableName, String codeColumnName) {
		this.tableName = tableName;
		this.codeColumnName = codeColumnName;
	}

	/**
	 * adds a grouped result item, decoding the code value to its name
	 */
	void addItem(int codeValue, long total) {
		// The code name is resolved once, when the item is added, from the table and column given
		// at construction.
		String codeName = CodeTable.getInstance().decode(tableName,
				codeColumnName, codeValue);
		results.addElement(new GroupingItemCount(codeValue, codeName, total));
	}

	/**
	 * returns all the items
	 */
	public VArray getItems() {
		return results;
	}

	/**
	 * returns a list of items in string format (used mostly for debugging
	 * purpose)
	 */
	public VArray getStrings() {
		// One string per item, in the same order as the items.
		VArray strings = new VArray(results.size());
		for (int i = 0; i < results.size(); ++i) {
			strings.addElement(results.elementAt(i).toString());
		}
		return strings;
	}
}
