/*
 * Typed accessors for a version record: data_id, version_id and the update_ind flag.
 * setRowDefaults sets version 0 and the flag to true.
 */
package com.soltedex.connect.common.db;

public final class DataUpdateVerRow extends DataRow 
{
	public static final int SMPP_SERVER_DATA = 1;
	public static final int SMPP_TLV_DATA = 2;
	
	protected void setRowDefaults() 
	{
		setDataVersion( 0);
		setUpdated( true);
	}

	public long getDataID() 
	{
		return getLong( "data_id");
	}
	public void setDataID( long id) 
	{
		setLong( "data_id", id);
	}
	
	public long getDataVersion() 
	{
		return getLong( "version_id");
	}
	public void setDataVersion( long version) 
	{
		setLong( "version_id", version);
	}
	
	public boolean isUpdated()
	{
		return getIndicator( "update_ind");
	}
	public void setUpdated( boolean flag)
	{
		setIndicator( "update_ind", flag);
	}
}
