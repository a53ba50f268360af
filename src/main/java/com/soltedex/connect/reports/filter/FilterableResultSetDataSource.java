/*
 * Wraps a JasperReports result-set data source so rows rejected by a ResultSetFilter are skipped:
 * next() advances the underlying cursor and asks the filter about each row until one is accepted
 * or the rows run out.
 */
package com.soltedex.connect.reports.filter;

import java.sql.ResultSet;
import java.sql.SQLException;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRResultSetDataSource;

public class FilterableResultSetDataSource extends JRResultSetDataSource {
	private ResultSetFilter filter;

	/**
	 * The same result set the superclass advances; the filter reads the current row from it.
	 */
	private ResultSet rs;

	public FilterableResultSetDataSource(ResultSet rs, ResultSetFilter filter) {
		super(rs);

		this.rs = rs;

		this.filter = filter;
	}

	public boolean next() throws JRException {
		try {
			boolean hasData;

			boolean accepted = false;

			// skip rows until one is accepted by the filter or the data runs out
			while ((hasData = super.next()) && (!(accepted = filter.accept(rs)))) {
				// Ignore
			}

			return accepted;
		} catch (SQLException e) {
			throw new JRException(e);
		}
	}
}
