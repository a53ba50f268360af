/*
 * Typed accessors for a purge-history row: a table name, up to three numeric keys, a running purge
 * count and a status code.
 */
package com.soltedex.connect.common.db;

public class PHRow extends DataRow
{
	/**
	 * Status values in ascending order of progress. PHTable.getInProcessRows selects rows with
	 * status_code 20, the PURGING value.
	 */
	public static final int NEW = 10;
	public static final int PURGING = 20;
	public static final int PURGED = 30;

	protected void setRowDefaults()
	{
		initPHRow();
	}

	/**
	 * A new row starts as NEW with a purge count of zero.
	 */
	protected void initPHRow()
	{
		setStatus(NEW);
		setPurgeCount(0);
	}

	public String getTableName()
	{
		return getString("table_name");
	}
	public void setTableName(String tableName)
	{
		setString("table_name", tableName);
	}

	public long getID1()
	{
    return getLong("id1");
	}
	public void setID1(long id)
	{
		setLong("id1", id);
	}

	public long getID2()
	{
    return getLong("id2");
	}
	public void setID2(long id)
	{
		setLong("id2", id);
	}

	public long getID3()
	{
    return getLong("id3");
	}
	public void setID3(long id)
	{
		setLong("id3", id);
	}

  public long getPurgeCount()
  {
    return getLong("purge_count");
  }
  public void setPurgeCount(long count)
  {
    setLong("purge_count", count);
  }

	public int getStatus()
	{
		return getInt("status_code");
	}
	public void setStatus(int status)
	{
		setInt("status_code", status);
	}
}
