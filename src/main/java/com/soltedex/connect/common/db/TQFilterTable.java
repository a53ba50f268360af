/*
 * Singleton access to the targeting query filter table, creating filters tied to a targeting query
 * and finding them by query ID or by the attribute, preference or interest they point at.
 */
package com.soltedex.connect.common.db;

/**
 * TQFilterTable
 */
public class TQFilterTable extends MasterDataTable
{
  private static TQFilterTable table = new TQFilterTable();

  public static TQFilterTable getInstance()
  {
    return table;
  }

  // Can only be created internally
  private TQFilterTable()
  {
    super("TARGETING_QUERY_FILTER");
  }

  public TQFilterRow createRow(TargetingQueryRow tq)
  {
    // The new filter inherits the query's user and is linked by the query's ID.
    TQFilterRow filter = (TQFilterRow) createRow(tq.getUser());
    filter.setTargetingQueryID(tq.getID());
    return filter;
  }

  public DataRowArray getRows(TargetingQueryRow tq)
  {
    DataSelect ds = new DataSelect("TARGETING_QUERY_ID = ?");
    ds.addParam(tq.getID());
    return getRows(ds);
  }

  /**
   * Same count as getCount(TargetingQueryRow), for callers holding only the ID.
   */
  public long getCount(long tqID)
  {
    DataSelect ds = new DataSelect("TARGETING_QUERY_ID = ?");
    ds.addParam(tqID);
    return getCount(ds);
  }

  public boolean exists(long tqID)
  {
    DataSelect ds = new DataSelect("TARGETING_QUERY_ID = ?");
    ds.addParam(tqID);
    return exists(ds);
  }

  public long getCount(TargetingQueryRow tq)
  {
    DataSelect ds = new DataSelect("TARGETING_QUERY_ID = ?");
    ds.addParam(tq.getID());
    return getCount(ds);
  }

  public boolean exists(AttributeRow attRow)
  {
    // lower() lets the ID column name match in any case; ID_COLUMN_VALUE holds the referenced
    // row's ID, so this is true while any filter still targets the attribute.
    DataSelect ds = new DataSelect("lower(ID_COLUMN) = 'attribute_id' and " +
      "ID_COLUMN_VALUE= ?");
    ds.addParam(attRow.getID());
    return exists(ds);
  }

  public boolean exists(PreferenceRow preRow)
  {
    DataSelect ds = new DataSelect("lower(ID_COLUMN) = 'preference_id' and " +
      "ID_COLUMN_VALUE= ?");
    ds.addParam(preRow.getID());
    return exists(ds);
  }

  public boolean exists(InterestRow intRow)
  {
    DataSelect ds = new DataSelect("lower(ID_COLUMN) = 'interest_id' and " +
      "ID_COLUMN_VALUE= ?");
    ds.addParam(intRow.getID());
    return exists(ds);
  }

  public DataRowArray getRows(AttributeRow attRow)
  {
    DataSelect ds = new DataSelect("lower(ID_COLUMN) = 'attribute_id' and " +
      "ID_COLUMN_VALUE= ?");
    ds.addParam(attRow.getID());
    return getRows(ds);
  }

}
