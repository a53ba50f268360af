package com.soltedex.connect.common.db;

import com.solritra.common.lib.CRMObject;

/*
 * A grouping result item consists of a code-name pair and its total count.
 * For example, if the field is APPROVED_IND in LAUNCH_MASTER, possible
 * rows will include:
 *
 * "Yes (1)", 10
 * "No (0)", 5
 * "No Selection Required (NULL)", 3
 */

public class GroupingItemCount extends CRMObject {

	/**
	 * The raw code, for example 1 for "Yes (1)".
	 */
	private int codeValue;

	private String codeName;

	// long because this count could be huge
	private long count;

	/**
	 * constructs a grouped result item
	 */
	GroupingItemCount(int codeValue, String codeName, long count) {
		this.codeValue = codeValue;
		this.codeName = codeName;
		this.count = count;
	}

	/**
	 * returns the code value
	 */
	public int getCodeValue() {
		return codeValue;
	}

	/**
	 * returns the code name
	 */
	public String getCodeName() {
		return codeName;
	}

	/**
	 * returns the record count for a set of grouped records
	 */
	public long getCount() {
		return count;
	}

	/*
	 * returns a "name (value): count" string for debugging
	 */
	public String toString() {
		// For example "Yes (1): 10".
		return codeName + " (" + codeValue + "): " + count;
	}
}
