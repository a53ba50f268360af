/*
 * Row accessor for one link between an SMPP server and a TLV definition, reading and writing the
 * smppserver_id, tlv_id, tlv_value and status_code columns through the inherited typed getters and
 * setters; canDelete always permits removal.
 */
package com.soltedex.connect.common.db;

public class SmppServerTLVRow extends NormalDataRow
{

	protected void setRowDefaults()
	{
	}

	public boolean canDelete()
	{
		return true;
	}

	public void setSmppServerID(long smppServerID)
	{
		setLong("smppserver_id", smppServerID);
	}

	public long getSmppServerID()
	{
		return getLong("smppserver_id");
	}

	public void setTLVID(long tlvID)
	{
		setLong("tlv_id", tlvID);
	}

	public long getTLVID()
	{
		return getLong("tlv_id");
	}

	public void setTLVValue(String value)
	{
		setString("tlv_value", value);
	}

	public String getTLVValue()
	{
		return getString("tlv_value");
	}

	/**
	 * A status of 9999 makes SmppServerTLVTable.getRow skip the link and makes getServerTLVRows
	 * map its TLV id to null.
	 */
	public int getStatus()
	{
		return getInt("status_code");
	}

	public void setStatus(int status)
	{
		setInt("status_code",status);
	}

	public static final int DEFAULT = 1;
	public static final int MIN_NORMAL_ID = 2;

	public static String VALUE_NOT_SET = "VALUE_NOT_SET";
	

}
