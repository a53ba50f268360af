/*
 * Singleton access to INTEREST_MASTER. getRows fetches interests by a list of IDs written into an
 * IN clause, and NameExists checks for a name clash within the user's company, ignoring case.
 */
package com.soltedex.connect.common.db;

public class InterestTable extends CompanyDataTable
{
	/**
	**********************************************************************
	TABLE SETUP
	**********************************************************************
	*/
	private static InterestTable table = new InterestTable();

	public static InterestTable getInstance()
	{
		return table;
	}

	private InterestTable()
	{
		super("INTEREST_MASTER");
	}
	
		/**
	**********************************************************************
	Get all the interests specified by the list of IDs passed in.
	**********************************************************************
	*/
	public DataRowArray getRows(long[] ids)
	{
		// An empty array returns an empty result at once, because building the list below reads
		// ids[0].
		if (ids.length == 0)
		{
			return new DataRowArray();
		}
		// IDs are joined with commas, e.g. {3, 7, 9} gives INTEREST_ID in (3, 7, 9); as longs they
		// are written in literally rather than bound as parameters.
		String idsString = ""+ids[0];
		for (int i=1;i<ids.length;i++)
		{
			idsString += (", "+ids[i]);
		}
		String where =  "INTEREST_ID in (" + idsString + ")";
		DataSelect ds = new DataSelect(where);
		return getRows(ds);
	}
	
	/**
	**********************************************************************
	Checks to see if the specified name already exists in the database.
	**********************************************************************
	*/
	public boolean NameExists(String interestName, UserRow user,
		long id)
	{
		long compid = user.getCompanyID();
		// Excluding INTEREST_ID lets a row being edited skip matching itself; both sides are
		// upper-cased, so "Golf" clashes with "GOLF".
		String where = "upper(NAME) = ? and COMPANY_ID = ?  and INTEREST_ID <> ?";
		
		DataSelect ds = new DataSelect(where);
		ds.addParam(interestName.toUpperCase());
		ds.addParam(compid);
		ds.addParam(id);
		
		DataRow row = getRow(ds);
		if (row != null)
		{
			return true;
		}
		return false;
	}

}
