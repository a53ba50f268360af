/*
 * Loads error history rows joined to their error master entries, limited to errors at or after a
 * cutoff computed from a time scale and to a chosen set of severity codes, in a chosen sort order.
 * The constructor prepares the cutoff, the severity list and the sort key; getSql builds the
 * statement and setParameters binds the cutoff to its one placeholder.
 */
package com.soltedex.connect.gui.reporter.db;

import com.soltedex.connect.common.db.DataList;
import com.soltedex.connect.gui.reporter.ReportDate;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

public class ErrorsDataList extends DataList
{
	private Timestamp fromDate;
	private String severityString; 
	private int sortBy;
	
	public ErrorsDataList( int i_timeScale, long severity[], int sort )
	{
		fromDate = null;
		severityString = null;
		sortBy = 0;
				
		// A scale of 0 is replaced by 1 so ReportDate always gets a nonzero scale.
		if ( i_timeScale == 0 )
		{
			i_timeScale = 1;
		}

		// Joins the codes with ", " for the SQL in list, e.g. {1, 3} gives "1, 3"; an empty array
		// leaves the string null, which is concatenated as the text null.
		for ( int i = 0; i < severity.length; i++ )
		{
			if ( severityString == null )
			{
				severityString = ""+severity[i];
			}
			else
			{
				severityString += ", "+severity[i];
			}
		}
		
		// sort
		sortBy = sort;
		
		ReportDate date = new ReportDate ( i_timeScale, null, null );
		fromDate = new Timestamp( date.from().getTime() );
	}

	protected String getSql() 
	{
		String sqlSelect = "";
		String sqlFrom = "";
		String sqlWhere = "";
		String sqlLast = "";
		String sort = "";
		
		sqlSelect = 
			"select ERROR_HISTORY_ID, ERROR_HISTORY.ERROR_ID, ERROR_DATETIME, NAME, SEVERITY_CODE, NODE_ID, VM_ID," +
			" substr(MESSAGE, 1, 40) MESSAGE" ;

		sqlFrom = " from ERROR_MASTER, ERROR_HISTORY";
	
		sqlWhere = " where ERROR_HISTORY.ERROR_ID = ERROR_MASTER.ERROR_ID and ERROR_DATETIME >= ? and SEVERITY_CODE in ("+severityString+")";
		
		// 3 sorts by severity then newest first, 2 by node and VM then newest first, 1 newest
		// first.
		switch ( sortBy )
		{
			case 3:
				sort = "SEVERITY_CODE, ERROR_DATETIME desc";
				break;
				
			case 2:
				sort = "NODE_ID, VM_ID, ERROR_DATETIME desc";
				break;
				
			case 1:
				sort = "ERROR_DATETIME desc";
				break;
				
		}
		
		sqlLast =  " order by " + sort;

		return sqlSelect + sqlFrom + sqlWhere + sqlLast;
	}

	protected void setParameters(PreparedStatement pstmt) throws SQLException
	{
		pstmt.setTimestamp(1, fromDate);	
	}
}
