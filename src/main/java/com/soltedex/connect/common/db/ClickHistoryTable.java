/*
 * Counts distinct click records in CLICK_HISTORY with one SQL count over a derived table, run
 * through the shared transaction manager from Database.
 */
package com.soltedex.connect.common.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ClickHistoryTable extends DataTable{
	private static ClickHistoryTable table = new ClickHistoryTable(); 

	public static ClickHistoryTable getInstance(){ return table; }
	
	private ClickHistoryTable() {
		super("CLICK_HISTORY");
	}

	public long getCountForCol(){
		int rows=0;
		String query="select count(*) from ";
		query +="(select distinct INSTANCE_ID,LINK_ID,CUSTOMER_ID,EVENT_QUEUE_ID";
		query +=" from CLICK_HISTORY where LINK_ID > -1)";
		// DB2, SQL Server and MySQL require an alias on a derived table in FROM, so the subquery
		// is named TEMPTABLE only on those databases.
		if(Database.isDB2()||Database.isMsSql()||Database.isMySql()) {
			query += " AS TEMPTABLE";
		}
		TransactionManager tm = Database.getDB().getTransactionManager();
		try{
			Statement stmt = tm.createStatement();
			ResultSet rs = null;
			
			rs = stmt.executeQuery(query);

			if (rs.next()){
				rows=rs.getInt(1);
			}
			rs.close();
			stmt.close();
			return rows;
		}catch (SQLException ex) {
			// The method returns 0 only if escalate() returns normally.
			tm.handleException(ex).escalate();
			return 0;
		}
	}	
}
