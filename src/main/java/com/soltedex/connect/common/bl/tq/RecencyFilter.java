package com.soltedex.connect.common.bl.tq;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObject;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.NameIDValueList;
import com.soltedex.connect.common.db.BaseFilterParameterRow;
import com.soltedex.connect.common.db.TQFilterRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;

/**
* Filter on the date of the most recent message, link, conversion or
* referral activity, read from CUST_RECENT_STATS.
*/
public class RecencyFilter extends Filter
{
	public static final int MESSAGE_SENT = 1;
	public static final int LINK_CLICKED = 2;
	public static final int LINK_SENT = 3;
	public static final int CONVERSION = 4;
	public static final int REFERRAL = 5;

	// Array of translated strings that correspond to the date types
	private static class RecencyTypes extends NameIDValueList
	{
		private RecencyTypes()
		{
			// Names are translated once, with the locale in effect when the class loads.
			addElement(I18n.get ("filter.recency.type.1", Localizer.getBrowserLocale(), new Object[0]), MESSAGE_SENT, "LAST_MSG_SENT_DATE");
			addElement(I18n.get ("filter.recency.type.2", Localizer.getBrowserLocale(), new Object[0]), LINK_CLICKED, "LAST_LINK_CLICK_DATE");
			addElement(I18n.get ("filter.recency.type.3", Localizer.getBrowserLocale(), new Object[0]), LINK_SENT, "LAST_LINK_SENT_DATE");
			addElement(I18n.get ("filter.recency.type.4", Localizer.getBrowserLocale(), new Object[0]), CONVERSION, "LAST_CONVERSION_DATE");
			addElement(I18n.get ("filter.recency.type.5", Localizer.getBrowserLocale(), new Object[0]), REFERRAL, "LAST_REFERRAL_DATE");
		}
	}

	public static RecencyTypes recencyTypes = new RecencyTypes();

	public RecencyFilter(BaseFilterParameterRow dataRow, BusinessObject tq)
	{
		super(dataRow, tq);
	}

	public RecencyFilter(TargetingQuery tq)
	{
		super(tq);
	}

	public int getType()
	{
		return 2;
	}

	/**
	 * getAvailableRecencyTypes
	 *
	 * @return VArray
	 */
	public VArray getAvailableRecencyTypes()
	{
		return recencyTypes;
	}

	/**
	 * getRecencyType
	 *
	 * @return int
	 */
	public int getRecencyType()
	{
		String columnName = ((BaseFilterParameterRow)(getDataRow())).getColumnName();
		int type;
		type = (int)recencyTypes.getID(columnName);

		return type;
	}

	/**
	* Method setRecencyType
	*/
	public void setRecencyType(int recencyType)
	{
		BaseFilterParameterRow row = (BaseFilterParameterRow)(getDataRow());
		// The table is always CUST_RECENT_STATS, whatever the type.
		row.setTableName("CUST_RECENT_STATS");

		String columnName = recencyTypes.getValue(recencyType);

		//
		// Unlike other choices Link Sent must have an interest; without one
		// the column defaults to that of Message Sent.
		//
		if (recencyType == 3 && getInterestID() == 0)
		{
			// set default
			//
			columnName = recencyTypes.getValue(MESSAGE_SENT);
		}

		row.setColumnName(columnName);
	}

	/**
	 * setRecencyType
	 *
	 * @param recencyType int
	 * @param interestID long
	 * @throws BusinessObjectException if Link Sent is chosen without an interest
	 */
	@Deprecated
	public void setRecencyType(int recencyType, long interestID)
		throws BusinessObjectException
	{
		// Message Sent may not carry an interest.
		Debug.kcassert(recencyType != 1 ||
				(recencyType == 1 && interestID == 0),
				"Can't set interest for filter on message sent");
		BaseFilterParameterRow row = (BaseFilterParameterRow)(getDataRow());

		row.setTableName("CUST_RECENT_STATS");
		String columnName = recencyTypes.getValue(recencyType);

		//
		// Unlike other choices Link Sent must have an interest
		//
		if (recencyType == 3 && interestID == 0)
		{
			columnName = recencyTypes.getValue(MESSAGE_SENT);
			// The row is not updated when this is thrown, so the earlier column stays.
			throw new BusinessObjectException(I18n.get("segmentModel.error.interest.invalid", Localizer.getBrowserLocale(), new Object[0]));
		}

		row.setColumnName(columnName);
		setInterestID(interestID);

		// The data type is updated only for TQFilterRow rows.
		if (row instanceof TQFilterRow)
		{
			setDataType();
		}
	}

	public int getDataType()
	{
		// 93 is the SQL timestamp type code in java.sql.Types.
		return 93;
	}

	/**
	* Returns the English text of title of the filter
	*/
	public String getName()
	{
		// return name of current column
		return "Recency of " + recencyTypes.getName(getRecencyType());
	}

	public boolean isCanChangeInterest()
	{
		boolean bRet = false;

		// An unknown recency type gives false.
		switch (getRecencyType())
		{
			case MESSAGE_SENT:
				bRet = false;
				break;
			case LINK_CLICKED:
				bRet = true;
				break;
			case CONVERSION:
				bRet = true;
				break;
			case REFERRAL:
				bRet = false;
				break;
			case LINK_SENT:
				bRet = true;
				break;
		}
		return bRet;
	}
}
