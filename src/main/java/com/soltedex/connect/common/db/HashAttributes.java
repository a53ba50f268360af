/*
 * Loads a map of attribute ids to names at construction. It holds the attributes linked to one
 * campaign's demographic groups.
 */
package com.soltedex.connect.common.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class HashAttributes extends HashDbTable {
	private long campId;

	/**
	 * The campaign id is set before load() so that setSqlParam can bind it.
	 */
	public HashAttributes(long i_campId) {
		campId = i_campId;
		load();
	}

	// find attributes that are assigned to the campaign's demographic groups
	protected String getSql() {
		return "select ATTRIBUTE_MASTER.ATTRIBUTE_ID" +
				", NAME" +
				" from ATTRIBUTE_MASTER, CAMPAIGN_DEMO_GROUP" +
				" where CAMPAIGN_ID = ?" +
				" and ATTRIBUTE_MASTER.ATTRIBUTE_ID = CAMPAIGN_DEMO_GROUP.ATTRIBUTE_ID";
	}

	protected void setSqlParam(PreparedStatement pstmt) throws SQLException {
		pstmt.setLong(1, campId);
	}
}
