/*
 * Singleton lookup of COUNTER_MASTER rows by creator, type and subtype names. It returns either
 * the one row for an exact triple or every row matching a leading part of those keys.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.Debug;

public class CounterTable extends MasterDataTable {
	private static CounterTable table = new CounterTable();

	public static CounterTable getInstance() {
		return table;
	}

	private CounterTable() {
		super("COUNTER_MASTER");
	}

	/**
	 * Binds the three names in the same order as the placeholders and casts the getRow result to
	 * CounterRow.
	 */
	public CounterRow getRow(String creator, String type, String subtype) {
	    String where = Fields.CREATOR_NAME  + " = ? and "
		    + Fields.TYPE_NAME  + " = ? and "
	        + Fields.SUB_TYPE_NAME  + " = ?";
	    DataSelect ds = new DataSelect(where);
	    ds.addParam(creator);
	    ds.addParam(type);
	    ds.addParam(subtype);
	    return (CounterRow) getRow(ds);
	}

	public VArray getRows(String creator, String type, String subtype) {
	    // A subtype may only be given together with a type. For example, (c, null, null) selects
	    // every counter of creator c, (c, t, null) selects those of type t, and (c, null, s) fails
	    // the assertion.
	    Debug.kcassert(type != null || subtype == null);
	    String where = Fields.CREATOR_NAME  + " = ? ";
	    if (type != null) {
		    where += " and " + Fields.TYPE_NAME  + " = ? ";
		    if (subtype != null) {
		       where += " and " + Fields.SUB_TYPE_NAME + " = ?";
		    }
	    }
	    DataSelect ds = new DataSelect(where);
	    ds.addParam(creator);
	    // Parameters are added under the same null tests, and in the same order, as the where
	    // clause was built. This keeps each placeholder paired with its value.
	    if (type != null) {
	       ds.addParam(type);
	       if (subtype != null) {
	          ds.addParam(subtype);
	       }
	    }
	    return getRows(ds);
	}

	private static class Fields {
        public static final String CREATOR_NAME = "CREATOR_NAME";
        public static final String TYPE_NAME = "TYPE_NAME";
        public static final String SUB_TYPE_NAME = "SUB_TYPE_NAME";
    }
}
