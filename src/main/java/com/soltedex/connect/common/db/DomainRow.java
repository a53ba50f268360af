/*
 * Holds one company-scoped DOMAIN_MASTER row with a display flag, a statistics tracking flag, and
 * limits on connections and on messages per connection.
 */
package com.soltedex.connect.common.db;

public class DomainRow extends CompanyDataRow {

	/**
	 * ID 1 is the reserved "Others" domain, and normal domains start at ID 2, which DomainTable
	 * returns as its minimum normal ID.
	 */
	public static final int OTHERS = 1;
	public static final String OTHERS_NAME = "Others";
	public static final int MIN_NORMAL_ID = OTHERS + 1;

	public boolean isDisplay() {
		return getIndicator("display_ind");
	}

	public void setDisplay(boolean flag) {
		setIndicator("display_ind", flag);
	}

	public boolean trackStatistics() {
		return getIndicator("track_stats");
	}

	public void setTrackStatistics(boolean flag) {
		setIndicator("track_stats", flag);
	}

	public int maxConnections() {
		return getInt("max_connections");
	}

	public void setMaxConnections(int max_connections) {
		setInt("max_connections", max_connections);
	}

	public int maxMessagesPerConnection() {
		return getInt("max_msgs_per_conn");
	}

	public void setMaxMessagesPerConnection(int maxMessagesPerConnection) {
		setInt("max_msgs_per_conn", maxMessagesPerConnection);
	}

	protected @Override
	void setRowDefaults() {
		// New rows start untracked, with at most 20 connections and 1000 messages per connection;
		// the display flag is not set here.
		setTrackStatistics(false);
		setMaxConnections(20);
		setMaxMessagesPerConnection(1000);
	}

}
