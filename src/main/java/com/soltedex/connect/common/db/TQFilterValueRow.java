package com.soltedex.connect.common.db;

/**
 * One value of a targeting query filter, with its position among the filter's values.
 * Dates are kept as epoch milliseconds in text form (see TQFilterRow.addValue).
 */
public final class TQFilterValueRow extends NormalDataRow
{
	/**
	 * No defaults: filter_id, filter_value and value_order stay unset until their setters run.
	 */
	protected void setRowDefaults()
	{
	}

	public long getFilterID()
	{
		return getLong("filter_id");
	}

	public void setFilterID(long id)
	{
		setLong("filter_id", id);
	}

	public String getValue()
	{
		return getString("filter_value");
	}

	public void setValue(String value)
	{
		setString("filter_value", value, false);
	}

	public int getOrder()
	{
		return getInt("value_order");
	}

	public void setOrder(int order)
	{
		setInt("value_order", order);
	}
}
