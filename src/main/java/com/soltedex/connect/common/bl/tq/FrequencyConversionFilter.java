/*
 * A frequency filter over click and conversion value measures: each of its three type IDs maps to
 * the column name that FrequencyFilter stores on the row, and getType always reports
 * FREQUENCY_CONVERSION.
 */
package com.soltedex.connect.common.bl.tq;

import com.soltedex.connect.common.bl.NameIDValueList;
import com.soltedex.connect.common.db.TQFilterRow;

public class FrequencyConversionFilter extends FrequencyFilter
{
	public static final int CLICK_VALUE = 1;
	public static final int CONVERSION_VALUE = 2;
	public static final int AVERAGE_CONVERSION_VALUE = 3;
	/**
	 * Shared by all instances; getFrequencyType reverses the mapping, so column TOTAL_CLICK_VALUE
	 * gives CLICK_VALUE.
	 */
	private static FrequencyConversionTypes frequencyTypes = new FrequencyConversionTypes();
	
	private static class FrequencyConversionTypes extends NameIDValueList
	{
		private FrequencyConversionTypes()
		{
			addElement("Total Click Value", CLICK_VALUE, "TOTAL_CLICK_VALUE");
			addElement("Total Conversion Value", CONVERSION_VALUE, "TOTAL_CONVERSION_VALUE");
			addElement("Average Conversion Value", AVERAGE_CONVERSION_VALUE, "AVERAGE_CONVERSION_VALUE");
		}
	}
	
	public FrequencyConversionFilter(TQFilterRow dataRow, TargetingQuery tq)
	{
		super(dataRow, tq);
	}

	public FrequencyConversionFilter(TargetingQuery tq) {
		super(tq);
	}

	public NameIDValueList getAvailableTypes()
	{
		return frequencyTypes;
	}
	
	public int getType()
	{
		return FREQUENCY_CONVERSION;
	}
}
