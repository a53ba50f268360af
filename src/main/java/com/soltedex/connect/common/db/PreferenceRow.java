package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.Debug;

import java.sql.Types;

/**
 * Preference attribute. It is always extended, always displayed, and stored as one row per
 * attribute.
 */
public final class PreferenceRow extends AttributeRow
{
	/************************************************************************
	* Generic Data Row overrides 
	*/
	
	protected void setRowDefaults()
	{
		// 12 is the fixed data type code used for preferences.
		setDataType(Types.VARCHAR);
		setBounded(false);
	}
	
	
	public boolean isUnique()
	{
		return getIndicator("unique_ind");
	}
	
	public void setUnique(boolean flag)
	{
		setIndicator("unique_ind", flag);
	}

	/**
	* Get a collection of the valid values for this attribute
	*/
	public VArray getValues()
	{
		// Valid values are stored in PreferenceValueTable, which is keyed by this row.
		return PreferenceValueTable.getInstance().getRows(this);
	}

	/** 
	* Check if extended or not
	*/
	public boolean isExtended()
	{
		return true;
	}

	/** 
	* Handle extended rows
	*/
	public AttributeValueRow addValue(String value, int order)
	{
		PreferenceValueRow row = PreferenceValueTable.getInstance().createRow(this);
		row.setValue(value);
		row.setOrder(order);
    return row;
	}
	
	/************************************************************************
	* Attribute Row specific overrides
	*/
	
	public int getDisplayCode()
	{
		// Preferences are always displayed
		return 0;
	}
	
		
	
	/**
	 * Only 0 is accepted, and the value is not stored, since getDisplayCode always returns 0.
	 */
	public void setDisplayCode(int type)
	{
		// Always display preferences
		Debug.kcassert(type == 0, "Preferences are always DISPLAY_EVERYWHERE");
	}

  public boolean isRowPerAttribute()
  {
  	return true;
  }
}
