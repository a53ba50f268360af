package com.soltedex.connect.common.content;

import com.solritra.common.lib.VArray;

import java.util.Hashtable;

/**
 * A macro merge field: a class, named in the macro field table, whose calculate methods compute
 * a value from the other merge values of the message (see MacroField). Subclasses declare
 * calculate methods taking Strings, one per parameter.
 */
public abstract class Macro
{
	/** Name under which a calculated value is stored in the merge values, if it stores one. */
	protected String name;

	/** The merge values of the message being composed, by field name. */
	protected Hashtable data;

	/**
	 * @return the merge fields that this macro reads from the merge values
	 */
	public abstract VArray getBasicFields();

	/**
	 * Gives the macro the merge values of the message, before calculate is called.
	 */
	public void setData(Hashtable data)
	{
		// The table is kept by reference, not copied. Changes either side makes to it later are
		// seen by the other.
		this.data = data;
	}
}
