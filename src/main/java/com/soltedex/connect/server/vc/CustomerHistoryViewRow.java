/*
 * Row of the CUSTOMER_HISTORY_V view, identified by customer, instance and event queue ids, with
 * campaign id, status code and send attempts. Most values are read and written as longs.
 */
package com.soltedex.connect.server.vc;

import com.soltedex.connect.common.db.DataRow;

public final class CustomerHistoryViewRow extends DataRow {

	protected void setRowDefaults() {
	}

	public long getCustomerID() {
		return getLong("CUSTOMER_ID");
	}

	public void setCustomerID(long customerID) {
		setLong("CUSTOMER_ID", customerID);
	}

	public long getInstanceID() {
		return getLong("INSTANCE_ID");
	}

	public void setInstanceID(long instanceID) {
		setLong("INSTANCE_ID", instanceID);
	}

	public long getEventQueueID() {
		return getLong("EVENT_QUEUE_ID");
	}

	public void setEventQueueID(long eventQueueID) {
		setLong("EVENT_QUEUE_ID", eventQueueID);
	}

	public long getCampaignID() {
		return getLong("CAMPAIGN_ID");
	}

	public void setCampaignID(long campaignID) {
		setLong("CAMPAIGN_ID", campaignID);
	}

	public long getStatusCode() {
		return getLong("STATUS_CODE");
	}

	public void setStatusCode(long statusCode) {
		setLong("STATUS_CODE", statusCode);
	}

	public long getSendAttempts() {
		return getLong("SEND_ATTEMPTS");
	}

	/**
	 * The value is written with setString while getSendAttempts reads the same column with
	 * getLong, so callers pass the text form of a number.
	 */
	public void setSendAttempts(String sendAttempts) {
		setString("SEND_ATTEMPTS", sendAttempts);
	}

}
