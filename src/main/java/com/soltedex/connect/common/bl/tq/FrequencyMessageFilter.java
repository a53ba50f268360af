/*
 * Defines a filter on how often messages and links were sent or clicked and on conversion and
 * referral counts. One static list pairs each of nine type IDs with a display label and a value
 * key. Construction is left to FrequencyFilter, and every instance returns that one shared list
 * from getAvailableTypes.
 */
package com.soltedex.connect.common.bl.tq;

import com.soltedex.connect.common.bl.BusinessObject;
import com.soltedex.connect.common.bl.NameIDValueList;
import com.soltedex.connect.common.db.BaseFilterParameterRow;

public class FrequencyMessageFilter extends FrequencyFilter
{
	/**
	 * These IDs 1 to 9 match the IDs passed to addElement below, so a change to either side must
	 * be made to both.
	 */
	public final static int MESSAGE_SENT = 1;
	public final static int MESSAGE_CLICKED = 2;
	public final static int PERCENT_MESSAGE_CLICKED = 3;
	public final static int LINK_SENT = 4;
	public final static int LINK_CLICKED = 5;
	public final static int PERCENT_LINK_CLICKED = 6;
	public final static int PERCENT_LINK_CLICKED_BY_MESSAGE_SENT = 7;
	public final static int TOTAL_CONVERSION = 8;
	public final static int TOTAL_REFERRAL = 9;

	private static class FrequencyMessageTypes extends NameIDValueList
	{
		private FrequencyMessageTypes()
		{
			addElement("Total Number of Messages Sent", 1, "TOTAL_MSGS_SENT");
			addElement("Total Number of Messages Clicked", 2, "TOTAL_MSGS_CLICKED");
			addElement("Percentage of Messages Clicked", 3, "PRCNT_MSGS_CLICKED");
			addElement("Total Number of Links Sent", 4, "TOTAL_LINKS_SENT");
			addElement("Total Number of Links Clicked", 5, "TOTAL_LINKS_CLICKED");
			addElement("Percentage of Links Clicked", 6, "PRCNT_LINKS_CLICKED");
			addElement("Percentage of Links Clicked/Messages Sent", 7, "PRCNT_LINKS_MSGS");
			addElement("Total Number of Conversions", 8, "TOTAL_CONVERSION_NUMBER");
			addElement("Total Number of Referrals", 9, "TOTAL_REFERRAL_NUMBER");
		}
	}

	/**
	 * Built once when the class loads and shared by every instance; getAvailableTypes returns this
	 * same object.
	 */
	public static FrequencyMessageTypes frequencyTypes = new FrequencyMessageTypes();

	public FrequencyMessageFilter(BaseFilterParameterRow dataRow, BusinessObject tq)
	{
		super(dataRow, tq);
	}


	public FrequencyMessageFilter(TargetingQuery tq)
	{
		super(tq);
	}

	public NameIDValueList getAvailableTypes()
	{
		return frequencyTypes;
	}

	/**
	 * Fixed type code for this filter class; MonetaryFilter returns 5 in the same place.
	 */
	public int getType()
	{
		return 3;
	}
}
