/*
 * Macro that joins the first and last name attribute values from its data table into one full name
 * and also stores that name back under the macro name "fullname".
 */
package com.soltedex.connect.common.content;

import com.solritra.common.lib.VArray;

/**
 * A class to merge a full name from a first name and last name.
 */

public class FullNameMacro extends Macro {
	private final static AttributeField LAST_NAME = new AttributeField("Last Name");

	private final static AttributeField FIRST_NAME = new AttributeField(
			"First Name");

	public FullNameMacro() {
		name = "fullname";
	}

	public VArray getBasicFields() {
		VArray fields = new VArray();
		fields.addElement(LAST_NAME);
		fields.addElement(FIRST_NAME);
		return fields;
	}

	public String calculate() {
		String fname = (String) data.get(FIRST_NAME.getFullName());
		String lname = (String) data.get(LAST_NAME.getFullName());
		return this.calculate(fname, lname);
	}

	public String calculate(String fname, String lname) {
		// Built before the null checks; for "Ann" and null the result becomes "Ann", and when both
		// are null it returns null without storing anything.
		String fullname = fname + " " + lname;

		if (fname == null && lname == null) {
			return null;
		}
		if (fname == null) {
			fullname = lname;
		}
		if (lname == null) {
			fullname = fname; 
		}
		data.put(name, fullname);
		return fullname;

	}
}
