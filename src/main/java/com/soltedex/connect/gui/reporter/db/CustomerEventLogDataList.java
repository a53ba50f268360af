/*
 * Loads rows of the single-customer event log whose start time is on or after a cutoff computed
 * once, at construction, from a time scale. getSql supplies a query with one placeholder and
 * setParameters binds the cutoff to it.
 */
package com.soltedex.connect.gui.reporter.db;

import com.soltedex.connect.common.db.DataList;
import com.soltedex.connect.gui.reporter.ReportDate;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

public class CustomerEventLogDataList extends DataList
{
	private Timestamp fromDate = null;

	public CustomerEventLogDataList( int i_timeScale )
	{
		// A scale of 0 is replaced by 1, so ReportDate always gets a nonzero scale and fromDate
		// always has a value to bind.
		if ( i_timeScale == 0 )
		{
			i_timeScale = 1;
		}

		ReportDate date = new ReportDate ( i_timeScale, null, null );
		fromDate = new Timestamp( date.from().getTime() );
	}

	protected String getSql() 
	{
		String sqlSelect = "";
		String sqlFrom = "";
		String sqlWhere = "";
		String sqlLast = "";

		sqlSelect = "select START_DATETIME, END_DATETIME, " +
		  			"NUM_EVENT_INTER_QUEUE_START, NUM_EVENT_INTER_QUEUE_END, " +
	  				"TOTAL_EXECUTED_EVENT, AVERAGE_EXECUTION_TIME";

		sqlFrom = " from SINGLE_CUST_EVT_LOG";
		// The one placeholder is bound to fromDate in setParameters; rows come back oldest first.
		sqlWhere = " where " + " START_DATETIME >= ?";
		sqlLast = " order by START_DATETIME";

		return sqlSelect + sqlFrom + sqlWhere + sqlLast;
	}

	protected void setParameters(PreparedStatement pstmt) throws SQLException
	{
		pstmt.setTimestamp(1, fromDate);	
	}
}
