/*
 * Supplies the SQL Server dialect objects for SQL functions, sequences and error handling, plus
 * SQL Server forms of the factory hooks. Statistics updates run sp_updatestats through a
 * transaction manager, but only when the table analysis system parameter is on.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.CRMTime;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.dbm.TableAnalyzerEnabled;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Database Factory based objects for SQL server.
 */
public class SQLServerFactory extends DatabaseFactory {

	/**
	 * The constructor wires the three dialect helpers into the inherited fields, so they are ready
	 * as soon as the factory exists.
	 */
	public SQLServerFactory() {
		this.sqlfunc = new SQLServerFunction();
		this.seq = new SQLServerSequence();
		this.dberror = new SQLServerError();
	}

	public String setUnicodeString() {
		return "UTF-8";
	}

	/**
	 * Session tracing does nothing on SQL Server.
	 */
	public void traceSession(Connection conn, String module, Timestamp traceTimestamp, boolean sqlTrace) {
		return;
	}

	public int performAnalyze(String table, int limit, boolean lastPass) {
		TransactionManager tm = null;
		CallableStatement cstmt = null;
		// sp_updatestats takes no table argument here; the table name appears only in the debug
		// messages.
		String command = "{call sp_updatestats}";

		// When the system parameter is off, the method logs a hint and returns -1 without running
		// anything.
		if (!TableAnalyzerEnabled.getInstance().getBoolean())
		{
			Debug.DBM.println("To update statistics please enable the system parameter 'Enable Table analysis to update statistics' to True");
			return -1;
		}
		Debug.DBMV.println("Generating STATISTICS "
				+ " for " + table);
		Debug.DBMVV.println(command);

		try {
			long startTime = CRMTime.getCurrentMillis();
			boolean failure = false;
			
			tm = Database.getDB().getTransactionManager();
			cstmt = tm.prepareCall(command);
			// The boolean from execute is taken as the failure flag, and the statement is released
			// right after the call.
			failure = cstmt.execute();
			tm.releaseStatement(cstmt);

			long diff = CRMTime.getRealElapsed(startTime, CRMTime.getCurrentMillis());
			String status = failure ? "Failure" : "Completed";
			Debug.DBMV.println(status  + ": Updating STATISTICS for " + table
					+ "(" + diff + "ms)");

			// Returns -2 when that flag is true and -1 otherwise.
			return failure ? -2 : -1;			
		}
		catch( SQLException ex )
		{
			// The exception is recorded and escalated; -2 is returned only if escalate returns
			// normally.
			tm.handleException( ex ).escalate();
			return -2;
		}
		finally
		{
			// The transaction manager is closed on the success and the exception paths.
			tm.close();
			tm = null;
		}

	}

}
