/*
 * Defines a filter on monetary totals and averages for clicks, direct conversions and referrals. A
 * static list maps type IDs 1 to 5 to a label and a column name. setMonetaryType writes the column
 * into the filter's parameter row, and getMonetaryType reads it back by looking that column up in
 * the same list. The three-argument setter also chooses either an interest or a time restriction,
 * never both.
 */
package com.soltedex.connect.common.bl.tq;

import com.soltedex.connect.common.bl.BusinessObject;
import com.soltedex.connect.common.bl.NameIDValueList;
import com.soltedex.connect.common.db.BaseFilterParameterRow;
import com.soltedex.connect.common.lib.Debug;

public class MonetaryFilter extends Filter
{
	public static final int TOTAL_CLICK_VALUE = 1;
	public static final int TOTAL_CONVERSION_VALUE = 2;
	public static final int AVERAGE_CONVERSION_VALUE = 3;
	public static final int TOTAL_REFERRAL_VALUE = 4;
	public static final int AVERAGE_REFERRAL_VALUE = 5;

	private static class MonetaryTypes extends NameIDValueList
	{
		private MonetaryTypes()
		{
			addElement("Total Click Value", TOTAL_CLICK_VALUE, "TOTAL_CLICK_VALUE");
			addElement("Total Direct Conversion Value", TOTAL_CONVERSION_VALUE, "TOTAL_CONVERSION_VALUE");
			addElement("Average Direct Conversion Value", AVERAGE_CONVERSION_VALUE, "AVERAGE_CONVERSION_VALUE");
			addElement("Total Referral Conversion Value", TOTAL_REFERRAL_VALUE, "TOTAL_REFERRAL_VALUE");
			addElement("Average Referral Conversion Value", AVERAGE_REFERRAL_VALUE, "AVERAGE_REFERRAL_VALUE");
		}
	}

	public static MonetaryTypes monetaryTypes = new MonetaryTypes();

	public MonetaryFilter(BaseFilterParameterRow dataRow, BusinessObject tq)
	{
		super(dataRow, tq);
	}

	public MonetaryFilter(TargetingQuery tq)
	{
		super(tq);
	}

	public int getType()
	{
		return 5;
	}

	/**
	 * The label follows the stored column: column TOTAL_CLICK_VALUE maps to ID 1, giving "Monetary
	 * Value of Total Click Value".
	 */
	public String getName()
	{
		// Return name of current column
		return "Monetary Value of " + getAvailableTypes().getName(getMonetaryType());
	}

	public int getDataType()
	{
		return 3;
	}

	/**
	 * The assertion reports any type ID whose lookup yields no column name.
	 */
	protected String getColumnName(int monetaryType)
	{
		String columnName = (getAvailableTypes().getValue(monetaryType));
		Debug.kcassert(columnName != null, "unknown monetary type");
		return columnName;
	}

	public NameIDValueList getAvailableTypes()
	{
		return monetaryTypes;
	}

	/**
	 * Sets the table to CUST_AGG_STAT_V and the column of the monetary type,
	 * or clears both for a type of zero or less.
	 **/
	public void setMonetaryType(int monetaryType)
	{
		BaseFilterParameterRow parameterRow = (BaseFilterParameterRow)(getDataRow());
		if (monetaryType <= 0)
		{
			parameterRow.setTableName(null);
			parameterRow.setColumnName(null);
		}
		else
		{
			parameterRow.setTableName("CUST_AGG_STAT_V");
			// A positive ID that is not in the list reaches the assertion in getColumnName.
			parameterRow.setColumnName(getColumnName(monetaryType));
		}
	}

	/**
	 * A nonzero interest ID comes first and requires time 0. With only a time, the interest is
	 * cleared. Only the branch with neither restriction sets the table name here, though all three
	 * branches set the column.
	 */
	public void setMonetaryType(int monetaryType, long interestID, int time)
	{
		if (interestID != 0)
		{
			Debug.kcassert(time == 0, "Can't have time and interest restriction together");
			setInterestID(interestID);
		} else
		if (time != 0)
		{
			Debug.kcassert(interestID == 0, "Can't have time and interest restriction together");
			setInterestID(0);
			setTime(time);
		}
		else
		{
			setInterestID(0);
			((BaseFilterParameterRow)(getDataRow())).setTableName("CUST_AGG_STAT_V");
		}

		((BaseFilterParameterRow)(getDataRow())).setColumnName(getColumnName(monetaryType));
	}

	/**
	 * This is the reverse of getColumnName: it finds the ID whose value equals the stored column
	 * and narrows it from long to int.
	 */
	public int getMonetaryType()
	{
		return (int)(getAvailableTypes().getID(((BaseFilterParameterRow)(getDataRow())).getColumnName()));
	}

	/**
	 * Interest can change only while no time is set, and isCanChangeTime allows time only while no
	 * interest is set, matching the rule in setMonetaryType.
	 */
	public boolean isCanChangeInterest()
	{
		return getTime() == 0;
	}

	public boolean isCanChangeTime()
	{
		return getInterestID() == 0;
	}
}
