/*
 * Builds and caches the UPDATE and INSERT statements for one aggregate table. UPDATE adds each
 * bound value to its column, treating NULL as 0, and matches on the key columns. INSERT writes the
 * same columns in the same order. Both place the timestamp first, then data columns, then key
 * columns, so one entry.setValues(ps, 2) call binds either statement.
 */
package com.soltedex.connect.server.profiler;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;

import java.sql.PreparedStatement;
import java.sql.SQLException;

class
ProfilerPSCache extends CRMObject
{
	ProfilerPSCache(String tableName, String[] pkColumns, String[] dataColumns)
	{
		this.tableName   = tableName;
		this.pkColumns   = pkColumns;
		this.dataColumns = dataColumns;
	}

	private String getUpdateQuery ()
	{
		StringBuffer sb = new StringBuffer ("UPDATE ");
		sb.append(tableName.toUpperCase () + '\n');
		sb.append("SET UPDATE_DATETIME = ?");
		// Example: data {CNT} and key {ID, DAY} give SET UPDATE_DATETIME = ?, CNT = <NVL of CNT
		// and 0> + ? WHERE ID = ? AND DAY = ?, which is four parameters.
		for (int i = 0; i < dataColumns.length; i++)
		{
			sb.append(",\n");
			sb.append(dataColumns[i] + " = " +
					  Database.getSQLFunction().getNVL(dataColumns[i], "0") +
					  " + ?");
		}
		sb.append("\n WHERE ");
		for(int i = 0; i < pkColumns.length; i++)
		{
			if(i!=0)sb.append(" AND ");
			sb.append(' ').append(pkColumns[i]).append(" = ? ");
		}
		Debug.DBV.println("ProfilerPSCache.getUpdateQuery: "+sb.toString());
		return sb.toString();
	}

	private String getInsertQuery()
	{
		StringBuffer sb = new StringBuffer("INSERT into ");
		sb.append(tableName.toUpperCase() + " ( \n");
		sb.append("UPDATE_DATETIME");
		StringBuffer sbQM = new StringBuffer("?");
		for (int i = 0; i < dataColumns.length; i++)
		{
			sb.append(",\n");
			sb.append(dataColumns[i]);
			sbQM.append(",?");
		}
		for(int i = 0; i < pkColumns.length; i++)
		{
			sb.append(",\n");
			sb.append(pkColumns[i]);
			sbQM.append(",?");
		}
		// The placeholders count 1 plus the data columns plus the key columns, matching the column
		// list.
		sb.append("\n) VALUES (" + sbQM + ")");
		Debug.DBV.println("ProfilerPSCache.getInsertQuery: " + sb.toString());
		return sb.toString();
	}

	PreparedStatement getUpdate(TransactionManager tm, AggTableStatsEntry entry) throws SQLException
	{
		// The statement is prepared once and reused with its parameters cleared. The caller must
		// execute it before asking again.
		if(pstmtUpdate == null)
		{
			pstmtUpdate = tm.prepareStatement(getUpdateQuery());
		}
		else
		{
			pstmtUpdate.clearParameters();
		}

		pstmtUpdate.setTimestamp(1, Database.getTimestamp());
		// Entry values start at index 2, after the timestamp.
		entry.setValues(pstmtUpdate, 2);
		return pstmtUpdate;
	}

	PreparedStatement getInsert(TransactionManager tm, AggTableStatsEntry entry) throws SQLException
	{
		if(pstmtInsert == null)
		{
			pstmtInsert = tm.prepareStatement(getInsertQuery());
		}
		else
		{
			pstmtInsert.clearParameters();
		}
		pstmtInsert.setTimestamp(1, Database.getTimestamp());
		entry.setValues(pstmtInsert, 2);
		return pstmtInsert;
	}

	protected PreparedStatement pstmtInsert;
	protected PreparedStatement pstmtUpdate;

	private String[] pkColumns;
	private String[] dataColumns;
	private String tableName;

	void close()
	{
		Database.close(pstmtInsert);
		Database.close(pstmtUpdate);
	}

}
