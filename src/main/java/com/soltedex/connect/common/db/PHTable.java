/*
 * Stores and queries rows of PURGE_HISTORY, each identified by a table name plus up to three
 * numeric keys. The shorter overloads fill unused keys with 0, and createRow, getRow and
 * getPurgeCount all follow that 0 convention. Subclasses bind a fixed table name and a date key on
 * top of these methods.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

public class PHTable extends DataTable
{
	private static PHTable table = new PHTable();

	protected PHTable()
	{
		super("PURGE_HISTORY");
	}

	public PHRow createRow(String tableName, long id1, long id2, long id3)
	{
		// The cast relies on createRow() of the parent table returning a PHRow.
		PHRow phr = (PHRow)createRow();

		phr.setTableName(tableName);
		phr.setID1(id1);
		phr.setID2(id2);
		phr.setID3(id3);

		return phr;
	}

	public PHRow createRow(String tableName, long id1, long id2)
	{
		return createRow(tableName, id1, id2, 0);
	}

	public PHRow createRow(String tableName, long id1)
	{
		return createRow(tableName, id1, 0, 0);
	}

	/**
	 * Matches all four columns exactly. A row created with fewer keys is found only when the
	 * omitted keys are passed as 0.
	 */
	public PHRow getRow(String tableName, long id1, long id2, long id3)
	{
		String where = "TABLE_NAME = ? and ID1 = ? and ID2 = ? and ID3 = ?";

		DataSelect ds = new DataSelect(where);
		ds.addParam(tableName);
		ds.addParam(id1);
		ds.addParam(id2);
		ds.addParam(id3);

		return (PHRow)getRow(ds);
	}

	public PHRow getRow(String tableName, long id1, long id2)
	{
		return getRow(tableName, id1, id2, 0);
	}

	public PHRow getRow(String tableName, long id1)
	{
		return getRow(tableName, id1, 0, 0);
	}

  /**
   * Sums PURGE_COUNT over the matching rows, with the keys acting as a prefix. Filtering stops at
   * the first 0, so (t, 5, 0, 7) counts every row with ID1 = 5 and ignores the 7.
   */
  public long getPurgeCount(String tableName, long id1, long id2, long id3)
  {
		StringBuffer where = new StringBuffer(200);
		DataSummation ds = new DataSummation("PURGE_COUNT");

    where.append("TABLE_NAME = ? ");
    if (id1 != 0)
    {
			where.append("and ID1 = ? ");
      if (id2 != 0)
      {
        where.append("and ID2 = ? ");
        if (id3 != 0)
        {
          where.append("and ID3 = ? ");
        }
      }
    }
    ds.setWhere(where.toString());

		// Parameters are added under the same nested conditions as the clauses above, so their
		// number and order match the placeholders.
		ds.addParam(tableName);
    if (id1 != 0)
    {
			ds.addParam(id1);
      if (id2 != 0)
      {
        ds.addParam(id2);
        if (id3 != 0)
        {
          ds.addParam(id3);
        }
      }
    }
    
		return getSum(ds);
  }
  public long getPurgeCount(String tableName, long id1, long id2)
  {
		return getPurgeCount(tableName, id1, id2, 0);
  }
  public long getPurgeCount(String tableName, long id1)
  {
		return getPurgeCount(tableName, id1, 0, 0);
  }
  public long getPurgeCount(String tableName)
  {
		return getPurgeCount(tableName, 0, 0, 0);
  }

	public VArray getInProcessRows(String tableName)
	{
		// Status 20 is PHRow.PURGING.
		String where = "TABLE_NAME = ? and STATUS_CODE = 20";

		DataSelect ds = new DataSelect(where);
		ds.addParam(tableName);

		return getRows(ds);
	}
}
