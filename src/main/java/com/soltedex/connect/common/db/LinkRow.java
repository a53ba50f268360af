package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

/**
**********************************************************************
LinkRow is a class for mapping URLrelated data to and from
a link object in a corresponding database table
**********************************************************************
*/
public final class LinkRow extends CompanyDataRow
{
	// Status code in link table
	public static final int STATUS_NOT_DEFINE = 1;
	public static final int STATUS_DEFINE = 2;

	// Constants for the pattern_ind column
	public static final String PATTERN_MANUAL = "Y";
	public static final String PATTERN_AUTO = "N";

	// System added links and their constants
	public static final long DETECTOR_GIF_ID = -2;
	public static final String DETECTOR_GIF_ID_STRING = "-2";

	public static final long READ_GIF_ID = -3;
	public static final String READ_GIF_ID_STRING = "-3";

	public static final String INVITE_FRIEND_STRING = "-4";
	public static final long INVITE_FRIEND = -4;

	public static final String INVITE_FRIEND_TRACK_STRING = "-5";
	public static final long INVITE_FRIEND_TRACK = -5;

	public static final long UNSUBSCRIBE_ME = -6;
	public static final long UNSUBSCRIBE_ME_TRACK = -7;

	/**
	 * A lazy cache filled once from INTEREST_DETAIL; it is never reset, so later additions are not
	 * reflected in it.
	 */
	private long[] interestIDs = null;

	/**
	**********************************************************************
	Default.
	**********************************************************************
	*/
	protected void setRowDefaults()
	{
		// New links default to non-pattern (PATTERN_AUTO, "N") and tracked.
		setPattern(false);
		setTracked(true);
	}

	/**
	**********************************************************************
	Returns if the link is tracked.
	**********************************************************************
	*/
	public boolean isTracked()
	{
		return getIndicator("track_link_click_ind");
	}

	/**
	**********************************************************************
	Sets the tracking.
	**********************************************************************
	*/
	public void setTracked(boolean flag)
	{
		setIndicator("track_link_click_ind",flag);
	}

	/**
	**********************************************************************
	Check if link pattern is a pattern.
	**********************************************************************
	*/
	public boolean isPattern()
	{
		return getIndicator("pattern_ind");
	}

	/**
	**********************************************************************
	Sets if the link pattern is a pattern. If the pattern is false,
	that signifies the link is used to track a specifit url tracking.
	**********************************************************************
	*/
	public void setPattern(boolean flag)
	{
		setIndicator("pattern_ind",flag);
	}

	/**
	**********************************************************************
	Gets the url (usd if pattern is false).
	**********************************************************************
	*/
	public String getURL()
	{
		return getString("actual_url");
	}

	/**
	**********************************************************************
	Sets the url (used if pattern is false).
	**********************************************************************
	*/
	public void setURL(String url)
	{
		// The false flag is passed on to setString, as for passwords.
		setString("actual_url",url,false);
	}

	/**
	**********************************************************************
	Gets the click value of the link.
	**********************************************************************
	*/
	public double getClickValue()
	{
		return getDouble("click_value");
	}

	/**
	**********************************************************************
	Sets the click value of the link.
	**********************************************************************
	*/
	public void setClickValue(double value)
	{
		setDouble("click_value",value);
	}

	
	public double getConversionValue()
	{
		return getDouble("conversion_value");
	}

	/**
	**********************************************************************
	Sets the conversion value of the link.
	**********************************************************************
	*/
	public void setConversionValue(double value)
	{
		setDouble("conversion_value",value);
	}

	/**
	 * Creates the detail row but does not add to interestIDs once that cache is built.
	 */
	public InterestDetailRow addInterest(InterestRow interest)
	{
		return InterestDetailTable.getInstance()
			.createRow(this,interest);
	}

	public long[] getInterestIDs()
	{
		if (interestIDs == null)
		{
			buildInterestIDList();
		}
		return interestIDs;
	}
	
	/**
	 * Ids are joined with ", ", and "None" is returned when there are none.
	 */
	public String getInterestNames()
	{
		String res = "";
		InterestRow intRow = null;
		long[] intIds = getInterestIDs();
		for (int ii = 0; ii < intIds.length ; ii++)
		{
			// Does one lookup per interest, and throws if an interest row is missing.
			intRow = (InterestRow)InterestTable.getInstance().
				getRow(intIds[ii]);
			if (!res.equals(""))
			{
				res += ", ";
			}
			res += intRow.getName();
		}
		if (res.equals(""))
		{
			res = "None";
		}
		return res;
	}


	/**
	 * Synchronized with a second null check so concurrent callers build the list once; the
	 * unsynchronized read in getInterestIDs may still see it before it is ready.
	 */
	private synchronized void buildInterestIDList()
	{
		if (interestIDs != null)
		{
			return;
		}
		VArray rows = InterestDetailTable.getInstance().getRows(this);
		int cInterests = rows.size();
		interestIDs = new long[cInterests];
		for (int i=0;i<cInterests;i++)
		{
			InterestDetailRow row = (InterestDetailRow)rows.elementAt(i);
			interestIDs[i] = row.getInterestID();
		}
	}

	/**
	**********************************************************************
	Method to check if a particular Message Body is associated with a
	link row.  This can be used to determine the validity of making
	edits to certain fields on the link page, such as the linkname or
	interest.  Once a message body is associated with a link, these
	values should not be edited.
	**********************************************************************
	*/
	public boolean isAssociated(MessageBodyRow body)
	{
        return isAssociated(body.getMessageID(), body.getEmailClientID());
    }
    
    /**
    **********************************************************************
    Method to check if a particular Message is associated with a
    link row.  This can be used to determine the validity of making
    edits to certain fields on the link page, such as the linkname or
    interest.  Once a message body is associated with a link, these
    values should not be edited.
    **********************************************************************
    */
    public boolean isAssociated(long messageID, long emailClientId)
    {
        // Associated means a message item exists for this message, email client and link.
        MessageItemRow row = MessageItemTable.getInstance().getRow(messageID, emailClientId, getID(), null);
        return row != null;
    }
}
