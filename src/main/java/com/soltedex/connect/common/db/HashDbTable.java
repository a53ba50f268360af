/*
 * Loads a two-column query result into this Hashtable, keyed by the first column as a Long with
 * the second column as a String value. The SQL comes from the constructor or from an overriding
 * getSql(), and setSqlParam() binds any parameters before the query runs.
 */
package com.soltedex.connect.common.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

public class HashDbTable extends Hashtable {
	private String sql = null;

	public HashDbTable(String i_sql) {
		sql = i_sql;
		load();
	}

	/**
	 * Nothing is loaded here; the subclass or caller has to invoke load() itself.
	 */
	public HashDbTable() {
		/*
		 * If a subclass uses this constructor, it must implement the
		 * getSql() and setSqlParam() methods.
		 */
	}

	protected void load() {

		Database db = Database.getDB();

		// After a SQLException, if neither handleException nor escalate throws, the loop starts
		// again with a new transaction manager until one read finishes.
		while (true)
			{
			TransactionManager tm = db.getTransactionManager();

			PreparedStatement pstmt = null;
			ResultSet rs = null;

			try {

				pstmt = tm.prepareStatement(getSql());
				setSqlParam(pstmt);

				rs = pstmt.executeQuery();

				while (rs.next()) {
					long code = rs.getLong(1);

					String name = rs.getString(2);
					if (name == null)
						name = "";

					put(new Long(code), name);
					}

				break;
				}

			catch (SQLException e) {
				tm.handleException(e);
				tm.escalate();
				}

			finally {
				Database.close(rs);
				Database.close(pstmt);
				tm.close();
				}
			}
		}

	protected String getSql() {
		return sql;
	}


	protected void setSqlParam(PreparedStatement pstmt) throws SQLException {

	}

}
