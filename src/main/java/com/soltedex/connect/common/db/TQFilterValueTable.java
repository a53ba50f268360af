/*
 * Singleton access to the table holding each filter's values, keyed by FILTER_ID, with creation,
 * bulk deletion and ordered retrieval.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

/**
 * TQFilterValueTable
 */
public class TQFilterValueTable extends DataTable
{
  private static TQFilterValueTable table = new TQFilterValueTable();

  public static TQFilterValueTable getInstance()
  {
    return table;
  }

  // Can only be created internally
  private TQFilterValueTable()
  {
    super("TARGETING_QUERY_VALUES");
  }

  public TQFilterValueRow createRow(TQFilterRow filter)
  {
    // Each value row copies its filter's ID and user.
    TQFilterValueRow valueRow = (TQFilterValueRow) createRow();
    valueRow.setFilterID(filter.getID());
    valueRow.setUser(filter.getUser());
    return valueRow;
  }

  public int delete(TQFilterRow filter)
  {
    return delete(filter, null);
  }

  public int delete(TQFilterRow filter, TransactionManager tm)
  {
    DataDeletion dd = new DataDeletion("FILTER_ID = ?");
    dd.addParam(filter.getID());

    // With no transaction manager the deletion is not bound to one; the return is the deleted-row
    // count.
    if (tm != null)
    {
      dd.setTransactionManager(tm);
    }

    return deleteRows(dd);
  }

  public VArray getRows(TQFilterRow filter)
  {
    DataSelect ds = new DataSelect("FILTER_ID = ?");
    ds.addParam(filter.getID());
    // Sorting by VALUE_ORDER returns values in the order numbers passed to addValue.
    ds.setOrder("VALUE_ORDER");
    
    return getRows(ds);
  }
}
