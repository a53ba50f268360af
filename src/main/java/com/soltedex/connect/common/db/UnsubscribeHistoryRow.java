package com.soltedex.connect.common.db;

import java.util.Date;

/**
 * Result codes for email unsubscribes; values differ from UnsubscribeDeviceHistoryRow, so each
 * table keeps its own code set.
 */
public class UnsubscribeHistoryRow extends DataRow {
	
	// List of result codes for unsubscribing an email address from a campaign instance
	public static final int DATA_MISMATCH = 1;
	public static final int CUST_NOT_FOUND = 2;				// Customer not found.
	public static final int WRONG_EMAIL_ADDRESS = 3;		// Supplied email address differs from customer's email address.
	public static final int CAMP_NOT_FOUND = 4;				// Associated campaign not found
	public static final int OK_TO_UNSUBSCRIBE = 5;			// Initialized value.
	public static final int RECEIVED_REQUEST = 6;			// Made it to the servlet
	public static final int UNSUBSCRIBED = 7;				// Update with this when unsubscribed
	public static final int INSTANCE_NOT_FOUND = 8;			// Associated instance not found
	public static final int ALREADY_UNSUBSCRIBED = 9;		// Email address is not found in address
			                                             	//filter (GENERIC_BLACKLIST).
	public static final int EMAIL_ADDRESS_MISSING = 10;		// Email address is missing in history table

	/**
	 * Kept far from the ordinary codes so new outcomes can be added below it.
	 */
	public static final int PROCESSING_ERROR = 999;			// Unspecific error occurred while processing result code.
	
	/**
	 * @see com.soltedex.connect.common.db.DataRow#setRowDefaults()
	 */
	@Override
	protected void setRowDefaults() {

	}
	
	
	/**********      ROW ACCESSOR METHODS       *******/
	
	public long getCustomerID() {
		// Column names here are lower-case string literals, unlike the constant fields of the
		// device history row.
		return getLong("customer_id");
	}
	
	public void setCustomerID(long customerId) {
		setLong("customer_id", customerId);
	}
	
	public long getInstanceID() {
		return getLong("instance_id");
	}
	
	public void setInstanceID(long InstanceId) {
		setLong("instance_id", InstanceId);
	}
	
	public long getEventQueueID() {
		return getLong("event_queue_id");
	}
	
	public void setEventQueueID(long eqid) {
		setLong("event_queue_id", eqid);
	}
	
	public String getSuppliedEmail() {
	    return getString("supplied_email_address");
	}
	
	public void setSuppliedEmail(String email) {
	    setString("supplied_email_address", email);
	}
	
	public Date getCreationDate() {
		return getDate("creation_date");
	}
	
	public void setCreationDate(Date creationDate) {
		setDate("creation_date", creationDate);
	}
	
	public long getResultCode() {
		return getLong("result_code");
	}
	
	public void setResultCode(long code) {
		setLong("result_code", code);
	}
	
}
