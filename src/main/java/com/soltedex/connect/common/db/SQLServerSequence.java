/*
 * Hands out sequence values on SQL Server through stored procedures, and names the sequence by
 * putting "seq_" before the id column, so column "customer_id" reads sequence "seq_customer_id".
 * Each call takes its own transaction manager, calls the procedure and reads the integer out
 * parameter. Whatever happens, it then commits, yields the statement and closes, in that order.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;

public class SQLServerSequence  implements Sequence {

	/**
	 * Returns null; ids from this class come only through the stored-procedure calls below.
	 */
	public String getNextIdSql(String id_column) {
		return null;
	}

	// nextval is invoked to return the value
	public long getNextId(String id_column) {

		Database db = Database.getDB();
		String query = "{call db_get_next_sequence_value(?,?)}";

		while (true) {
			TransactionManager tm = db.getTransactionManager();
			CallableStatement cstmt = null;

			try {

				cstmt = tm.prepareCall(query);
				cstmt.setString(1, "seq_" + id_column);
				cstmt.registerOutParameter(2, Types.INTEGER);

				// execute() returns false when the first result is not a result set, and that is
				// the case where the out parameter is read; the finally block still runs after the
				// value is taken. If escalate returns instead of throwing, the loop goes round
				// again with a fresh transaction manager.
				if (!cstmt.execute()) {
					return cstmt.getLong(2);
				}
				new CRMError(ErrorTypes.DB_UNEXPECTED_ERROR, "sequence generator failed for " + id_column).escalate();

			} catch (SQLException ex) {

				tm.handleException(ex).escalate();

			} finally {

				tm.commit();
				tm.yieldStatement(cstmt, query);
				tm.close();
			}
		}
	}

	public long getCurrentId(String id_column) {

		Database db = Database.getDB();
		String query = "{call db_get_curr_sequence_value(?,?)}";

		while (true) {
			TransactionManager tm = db.getTransactionManager();
			CallableStatement cstmt = null;

			try {

				cstmt = tm.prepareCall(query);
				cstmt.setString(1, "seq_" + id_column);
				cstmt.registerOutParameter(2, Types.INTEGER);

				if (!cstmt.execute()) {
					return cstmt.getLong(2);
				}
				new CRMError(ErrorTypes.DB_UNEXPECTED_ERROR, "sequence generator failed for " + id_column).escalate();

			} catch (SQLException ex) {

				tm.handleException(ex).escalate();

			} finally {

				tm.commit();
				tm.yieldStatement(cstmt, query);
				tm.close();
			}
		}
	}
}
