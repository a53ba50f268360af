/*
 * Singleton access to the INTEREST_DETAIL table, where each row ties a link to an interest.
 * createRow fills a new row from a LinkRow and an InterestRow. Reads and deletes filter by
 * LINK_ID, while exists filters by INTEREST_ID.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

public class InterestDetailTable extends NormalDataTable
{
	/**
	**********************************************************************
	TABLE SETUP
	**********************************************************************
	*/
	private static InterestDetailTable table = new InterestDetailTable();

	public static InterestDetailTable getInstance()
	{
		return table;
	}

	private InterestDetailTable()
	{
		super("INTEREST_DETAIL");
	}

	public InterestDetailRow createRow(LinkRow link,
		InterestRow interest)
	{
		// The row is created under the link's user, then both IDs are copied from the two rows
		// given.
		InterestDetailRow row = (InterestDetailRow)createRow(link.getUser());
		row.setInterestID(interest.getID());
		row.setLinkID(link.getID());
		return row;
	}

	public VArray getRows(LinkRow link)
	{
		DataSelect ds = new DataSelect("LINK_ID = ?");
		ds.addParam(link.getID());
		return getRows(ds);
	}

	public int deleteRows(LinkRow link, TransactionManager tm)
	{
		DataDeletion dd = new DataDeletion("LINK_ID = ?");
		// When tm is null no manager is set on the deletion; the one-argument overload always
		// passes null.
		if (tm != null)
		{
			dd.setTransactionManager(tm);
		}
		dd.addParam(link.getID());
		return deleteRows(dd);
	}

	public int deleteRows(LinkRow link)
	{
		return deleteRows(link, null);
	}

    /**
     * Check if there exist any links associated with the interest row
     * passed in.
     */
    public boolean exists(InterestRow interestRow)
    {
        DataSelect ds = new DataSelect("INTEREST_ID = ?");
        ds.addParam(interestRow.getID());
        return exists(ds);
    }   
}
