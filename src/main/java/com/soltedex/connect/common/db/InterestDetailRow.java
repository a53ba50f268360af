/*
 * Row of INTEREST_DETAIL that ties one link to one interest by holding both IDs as long columns;
 * InterestDetailTable creates it, and it sets no defaults.
 */
package com.soltedex.connect.common.db;

public final class InterestDetailRow extends NormalDataRow
{
	/**
	**********************************************************************
	Nothing to default.
	**********************************************************************
	*/
	protected void setRowDefaults()
	{
	}

	public long getInterestID()
	{
		return getLong("interest_id");
	}

	public void setInterestID(long id)
	{
		setLong("interest_id",id);		
	}

	public long getLinkID()
	{
		return getLong("link_id");
	}

	public void setLinkID(long id)
	{
		setLong("link_id",id);				
	}

}
