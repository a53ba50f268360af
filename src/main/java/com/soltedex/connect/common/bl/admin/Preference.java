/*
 * A preference is an Attribute backed by a PreferenceRow. It overrides the inherited hooks for its
 * value rows so that those rows are created, read and deleted in PreferenceValueTable. It adds a
 * uniqueness flag, a name lookup against the user's preferences, and canDelete, which refuses
 * deletion while filter or message-parameter rows refer to the preference.
 */
package com.soltedex.connect.common.bl.admin;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.AttributeValueRow;
import com.soltedex.connect.common.db.MessageParameterTable;
import com.soltedex.connect.common.db.PreferenceRow;
import com.soltedex.connect.common.db.PreferenceTable;
import com.soltedex.connect.common.db.PreferenceValueTable;
import com.soltedex.connect.common.db.TQFilterTable;
import com.soltedex.connect.common.db.TransactionManager;

/**
 * Preference business object class 
 */
public class Preference extends Attribute
{	
	public Preference()
	{
		super(PreferenceTable.getInstance());	
	}

	public Preference(PreferenceRow dataRow)
	{
		super(dataRow);
	}

	PreferenceRow getPreferenceRow()
	{
		return (PreferenceRow)getDataRow();
	}

	protected AttributeValueRow createBoundedRows()
	{
		return PreferenceValueTable.getInstance().
					createRow(getPreferenceRow());
	}

	protected VArray getBoundedRows()
	{
		return PreferenceValueTable.getInstance().getRows(getPreferenceRow());
	}

	public boolean isUnique()
	{
		return getPreferenceRow().isUnique();
	}
	
	/**
	 * Trims the name first, so " Region " is looked up as "Region", and a null name throws
	 * NullPointerException at trim.
	 */
	public boolean isExists(String name)
	{
		name=name.trim();
		long thisID = getPreferenceRow().getID();
		
		AttributeTable attrTable = AttributeTable.getInstance();
		attrTable.NameExists(name,getUser(),0);

		PreferenceTable preferenceTable = PreferenceTable.getInstance();
		// Only this PreferenceTable lookup, given this row's ID as its third argument, decides the
		// result.
		boolean nameExists = preferenceTable.NameExists(name,getUser(),thisID);
		if (nameExists)
			return true;
		return false;
		
	}

	
	public void setUnique(boolean flag)
	{
		getPreferenceRow().setUnique(flag);
	}

	/**
	 * The value rows are deleted through the caller's TransactionManager, so they are committed or
	 * dropped together with the caller's other changes.
	 */
	protected void deleteValues(TransactionManager tm)
	{
		PreferenceValueTable.getInstance().deleteRows(getPreferenceRow(), tm);
	}

	/**
	 * Indicates whether this object is no longer needed or not.
	 *
	 * @return true if no longer needed, false otherwise
	 */
	public boolean canDelete()
	{
		PreferenceRow row = getPreferenceRow();
		// A reference from either TQFilterTable or MessageParameterTable is enough to block
		// deletion, and filters are checked first.
		if (TQFilterTable.getInstance().exists(row))
		{
			return false;
		}

		if (MessageParameterTable.getInstance().exists(row))
		{
			return false;
		}

		return true;
	}
}
