/*
 * Reads attribute and preference rows, and the value rows under each, for the survey screens. It
 * is a Seam component named attributeMasterDAO that lives in application scope and is created at
 * startup. Each method copies the rows from the table singletons' VArray results into a new
 * ArrayList, so callers get a java.util.List. Unlike the other DAOs in this package, it reads the
 * tables directly rather than through TransRunner.doit.
 */
package com.soltedex.connect.survey.dao;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.AttributeValueRow;
import com.soltedex.connect.common.db.PreferenceRow;
import com.soltedex.connect.common.db.PreferenceTable;
import com.soltedex.connect.common.db.PreferenceValueRow;
import com.soltedex.connect.survey.util.KCFacesUtils;

import java.util.ArrayList;
import java.util.List;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;
import org.jboss.seam.annotations.Startup;

@Name("attributeMasterDAO")
@Scope(ScopeType.APPLICATION)
@Startup
public class AttributeDAO 
{
	/**
	 * Returns the values of the attribute whose numeric key is given as a string. A null or empty
	 * id yields an empty list without any lookup, while a non-numeric id makes Long.parseLong
	 * throw NumberFormatException. Example: "42" is looked up as row 42, and its value rows are
	 * copied in order.
	 */
	public List<AttributeValueRow> loadAttributeValues(String attributeID) {
		List<AttributeValueRow> attributeValueList = new ArrayList<AttributeValueRow>();
		if (attributeID != null && attributeID.length() != 0){
			AttributeRow attributeRow = 
				(AttributeRow) AttributeTable.getInstance().getRow(Long.parseLong(attributeID));
			VArray attributeValueRows = attributeRow.getValues();
			for (int j = 0; j < attributeValueRows.size(); j++){
				AttributeValueRow valueRow = (AttributeValueRow) attributeValueRows.elementAt(j);
				attributeValueList.add(valueRow);
			}
			return attributeValueList;
		}
		return attributeValueList;
	}

	public List<AttributeRow> loadAttributes()
    {
		List<AttributeRow> attributeList = new ArrayList<AttributeRow>();
		// Only non-customer-master attributes are returned, filtered by the table for the session
		// user that KCFacesUtils supplies.
		VArray attributeRows = AttributeTable.getInstance().getNonCustomerMasterRows(
				KCFacesUtils.getSessionUserRow());
		for (int i = 0; i < attributeRows.size(); i++)
        {
			AttributeRow attributeRow = (AttributeRow) attributeRows.elementAt(i);
			attributeList.add(attributeRow);
		}
		return attributeList;
	}

	public List<PreferenceRow> loadPreferences()
    {
		List<PreferenceRow> preferenceList = new ArrayList<PreferenceRow>();
		// Preferences are likewise fetched for the session user.
		VArray preferenceRows = PreferenceTable.getInstance().getRows(
				KCFacesUtils.getSessionUserRow());
		for (int i = 0; i < preferenceRows.size(); i++)
        {
			PreferenceRow preferenceRow = (PreferenceRow) preferenceRows.elementAt(i);
			preferenceList.add(preferenceRow);
		}
		return preferenceList;
	}

	/**
	 * Same contract as loadAttributeValues: a null or empty id gives an empty list, and any other
	 * id must parse as a long.
	 */
	public List<PreferenceValueRow> loadPreferenceValues(String preferenceID) {
		List<PreferenceValueRow> preferenceValueList = new ArrayList<PreferenceValueRow>();
		if (preferenceID != null && preferenceID.length() != 0){
			PreferenceRow preferenceRow = 
				(PreferenceRow) PreferenceTable.getInstance().getRow(Long.parseLong(preferenceID));
			VArray preferenceValueRows = preferenceRow.getValues();
			for (int j = 0; j < preferenceValueRows.size(); j++){
				PreferenceValueRow valueRow = (PreferenceValueRow) preferenceValueRows.elementAt(j);
				preferenceValueList.add(valueRow);
			}
			return preferenceValueList;
		}
		return preferenceValueList;
	}
}
