package com.soltedex.connect.reports.filter;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Decides which rows of a report's result set the report shows.
 * @see FilterableResultSetDataSource
 */
public interface ResultSetFilter
{
	/**
	 * @param rs the result set, positioned on the row to decide on
	 * @return true if the report shows the row
	 * @throws SQLException if a column of the row cannot be read
	 */
	boolean accept(ResultSet rs) throws SQLException;
}
