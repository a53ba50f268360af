package com.soltedex.connect.common.db;

/**
**********************************************************************
InterestRow is a class for mapping interests data to and from
an interests object in a corresponding database table
**********************************************************************
*/
public final class InterestRow extends CompanyDataRow
{

	/**
	**********************************************************************
	Nothing to default.
	**********************************************************************
	*/
	protected void setRowDefaults()
	{
	}

}
