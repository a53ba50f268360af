/*
 * Base for frequency filters: a subclass supplies the list that maps frequency type IDs to column
 * names, and the setters here write that column plus a table name onto the filter row. The table
 * name encodes at most one restriction: a per-interest view when an interest is set, a time view
 * from times when a time is set, or CUST_AGG_STAT_V when neither is set. isCanChangeInterest and
 * isCanChangeTime keep the two restrictions exclusive.
 */
package com.soltedex.connect.common.bl.tq;

import com.soltedex.connect.common.bl.BusinessObject;
import com.soltedex.connect.common.bl.NameIDValueList;
import com.soltedex.connect.common.db.BaseFilterParameterRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.profiler.ProfileCustomerInterests;

public abstract class FrequencyFilter extends Filter
{
	public FrequencyFilter(BaseFilterParameterRow dataRow, BusinessObject tq)
	{
		super(dataRow, tq);
	}

	public FrequencyFilter(TargetingQuery tq) {
		super(tq);
	}

	public abstract int getType();
	
	public int getFrequencyType()
	{
		return (int)getAvailableTypes().getID(((BaseFilterParameterRow)getDataRow()).getColumnName());
	}
	
	public void setFrequencyType(int frequencyType)
	{
		BaseFilterParameterRow parameterRow = (BaseFilterParameterRow)getDataRow();
		// A type of NOT_SET or below clears both the table and the column.
		if(frequencyType <= NOT_SET)
		{
			parameterRow.setTableName(null);
			parameterRow.setColumnName(null);
		}
		else
		{
			parameterRow.setTableName("CUST_AGG_STAT_V");
			parameterRow.setColumnName(getColumnName(frequencyType));
		}
	}
	
	public void setFrequencyType(int frequencyType, long interestID, int time) {
		
		// For example, (CONVERSION_VALUE, ALL_INTERESTS, LAST_MONTH) on a
		// FrequencyConversionFilter sets table CUST_LAST_MONTH_STAT_V and column
		// TOTAL_CONVERSION_VALUE; the interest branch asserts that time is 0.
		if (interestID != ALL_INTERESTS)
		{
			Debug.kcassert(time == 0, "Can't have time and interest restriction together"); 
			setInterestID(interestID);	
		}
		else if (time != 0)
		{
			Debug.kcassert(interestID == ALL_INTERESTS, "Can't have time and interest restriction together"); 
			setInterestID(ALL_INTERESTS);
			setTime(time);
		}
		else
		{
			setInterestID(ALL_INTERESTS);
			((BaseFilterParameterRow)getDataRow()).setTableName("CUST_AGG_STAT_V");
		}
		((BaseFilterParameterRow)getDataRow()).setColumnName(getColumnName(frequencyType));
	}
	
	protected String getColumnName(int frequencyType)
	{
		String columnName = getAvailableTypes().getValue(frequencyType);
		Debug.kcassert(columnName != null, "unknown frequency type");
		return columnName;
	}
	
	public abstract NameIDValueList getAvailableTypes();

	/**
	 * Fixed at 3 whatever the row holds, so getOperatorName, update and getValues never take their
	 * data type 93 paths for these filters.
	 */
	public int getDataType() // overriding the parent method
	{		
		return 3;
	}	
	
	public String getName()
	{
		return "Frequency of " + getAvailableTypes().getName(getFrequencyType());
	}	
	
	public boolean isCanChangeInterest() {
		return getTime() == NOT_SET && !isInterestDisabled();
	}
	
	public boolean isCanChangeTime() {
		 return getInterestID() == ALL_INTERESTS;	 
	 }
	
	public boolean isInterestDisabled() {	
		boolean disabledInterest = true;
		int frequencyType = getFrequencyType();
		// Types 1, 2, 3, 7 and NOT_SET always disable interest choice, types 4 and 6 allow it only
		// when the ProfileCustomerInterests setting is true, and every other type allows it.
		if(frequencyType == 1 || 
				frequencyType == 2 ||
				frequencyType == 3 ||
				frequencyType == 7 ||
				frequencyType == NOT_SET )
			disabledInterest = true;
		else if(frequencyType == 4 || 
				frequencyType == 6)
			if( ProfileCustomerInterests.getNewInstance().getBoolean() )
				disabledInterest = false;
			else
				disabledInterest = true;
		else
			disabledInterest = false;

		return disabledInterest;
	}


}
