package com.soltedex.connect.common.db;

/**
 * A DataQuery that also names the column to be summed or maximised; the where clause and its
 * parameters come from DataQuery.
 *
 * @see DataTable#getSum(DataSummation)
 * @see DataTable#getMax(DataSummation)
 */
public class DataSummation extends DataQuery
{
	/**
	 * Held as given; nothing checks that the column exists in the queried table.
	 */
	private String columnName;

	public DataSummation(String columnName)
	{
		this.columnName = columnName;
	}

	public String getColumnName()
	{
		return columnName;
	}
}
