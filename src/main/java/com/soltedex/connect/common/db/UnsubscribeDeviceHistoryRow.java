package com.soltedex.connect.common.db;

import java.util.Date;

/**
 * One row per device unsubscribe attempt; RESULT_CODE holds one of the constants below.
 */
public class UnsubscribeDeviceHistoryRow extends DataRow {

	private static final long serialVersionUID = 1L;

	// Result Code Values for unsubscribing an address from a campaign instance
	public static final int OK_TO_UNSUBSCRIBE = 1;			// Initialized value.
	public static final int UNSUBSCRIBED = 2;				// Unsubscribed.
	public static final int ALREADY_UNSUBSCRIBED = 3;		// Address was not filtered.
	public static final int DELETED = 4;					// Address has been deleted.
	public static final int DELETED_AND_UNSUBSCRIBED = 5;	// Address has been deleted and was unsubscribed.
	/**
	 * Kept far from the ordinary codes so new outcomes can be added below it.
	 */
	public static final int PROCESSING_ERROR = 999;			// Unspecific error occurred while processing result code.

	// Database Fields.
	public static final String FIELD_DEVICE_TOKEN_ID = "DEVICE_TOKEN_ID";
	public static final String FIELD_CREATION_DATE = "CREATION_DATE";
	public static final String FIELD_RESULT_CODE = "RESULT_CODE";
	public static final String FIELD_CUSTOMER_ID = "CUSTOMER_ID";
	public static final String FIELD_INSTANCE_ID = "INSTANCE_ID";
	public static final String FIELD_EVENT_QUEUE_ID = "EVENT_QUEUE_ID";
	public static final String FIELD_SEND_HANDLER_NAME = "SEND_HANDLER_NAME";
	public static final String FIELD_SEND_HANDLER_CLASS = "SEND_HANDLER_CLASS";
	public static final String FIELD_SEND_ADDRESS_ATTRIBUTE_ID = "SEND_ADDRESS_ATTRIBUTE_ID";


	/**
	 * @see com.soltedex.connect.common.db.DataRow#setRowDefaults()
	 */
	@Override
	protected void setRowDefaults() {

	}
	
	/**
	 * Get the send address attribute id.
	 *
	 * @return the send address attribute id.
	 */
	public long getSendAddressAttributeId() {
		return this.getLong(FIELD_SEND_ADDRESS_ATTRIBUTE_ID);
	}

	/**
	 * Set the send address attribute id.
	 *
	 * @param value the send address attribute id.
	 */
	public void setSendAddressAttributeId(long value) {
		this.setLong(FIELD_SEND_ADDRESS_ATTRIBUTE_ID, value);
	}

	/**
	 * Get the device token id that matches the subscription to unsubscribe.
	 *
	 * @return the device token id that matches the subscription to unsubscribe.
	 */
	public String getDeviceTokenId() {
		return this.getString(FIELD_DEVICE_TOKEN_ID);
	}
	
	/**
	 * Set the device token id that matches the subscription to unsubscribe.
	 *
	 * @param deviceTokenId the device token id that matches the subscription to unsubscribe.
	 */
	public void setDeviceTokenId(String deviceTokenId) {
		this.setString(FIELD_DEVICE_TOKEN_ID, deviceTokenId);
	}

	/**
	 * Get the send handler name
	 *
	 * @return the send handler name
	 */
	public String getSendHandlerName() {
		return this.getString(FIELD_SEND_HANDLER_NAME);
	}
	
	/**
	 * Set the send handler name 
	 *
	 * @param handlerName the send handler name 
	 */
	public void setSendHandlerName(String handlerName) {
		this.setString(FIELD_SEND_HANDLER_NAME, handlerName);
	}

	/**
	 * Get the send handler class
	 *
	 * @return the send handler class
	 */
	public String getSendHandlerClass() {
		return this.getString(FIELD_SEND_HANDLER_CLASS);
	}
	
	/**
	 * Set the send handler class 
	 *
	 * @param handlerClass the send handler class 
	 */
	public void setSendHandlerClass(String handlerClass) {
		this.setString(FIELD_SEND_HANDLER_CLASS, handlerClass);
	}
	
	/**
	 * Get the creation date for this unsubscription.
	 *
	 * @return the creation date for this unsubscription.
	 */
	public Date getCreationDate() {
		return this.getDate(FIELD_CREATION_DATE);
	}
	
	/**
	 * Set the creation date for this unsubscription.
	 *
	 * @param creationDate the creation date for this unsubscription.
	 */
	public void setCreationDate(Date creationDate) {
		this.setDate(FIELD_CREATION_DATE, creationDate);
	}
	
	/**
	 * Get the result code for this unsubscription.
	 *
	 * @return the result code for this unsubscription.
	 */
	public long getResultCode() {
		return this.getLong(FIELD_RESULT_CODE);
	}
	
	/**
	 * Set the result code for this unsubscription.
	 *
	 * @param code the result code for this unsubscription.
	 */
	public void setResultCode(long code) {
		this.setLong(FIELD_RESULT_CODE, code);
	}

	/**
	 * Get the customer ID for this unsubscription.
	 *
	 * @return the customer ID for this unsubscription.
	 */
	public long getCustomerID() {
		return this.getLong(FIELD_CUSTOMER_ID);
	}
	
	/**
	 * Set the customer ID for this unsubscription.
	 *
	 * @param customerId the customer ID for this unsubscription.
	 */
	public void setCustomerID(long customerId) {
		this.setLong(FIELD_CUSTOMER_ID, customerId);
	}

	/**
	 * Get the instance ID for this unsubscription.
	 *
	 * @return the instance ID for this unsubscription.
	 */
	public long getInstanceID() {
		return this.getLong(FIELD_INSTANCE_ID);
	}
	
	/**
	 * Set the instance ID for this unsubscription.
	 *
	 * @param InstanceId the instance ID for this unsubscription.
	 */
	public void setInstanceID(long InstanceId) {
		this.setLong(FIELD_INSTANCE_ID, InstanceId);
	}
	
	/**
	 * Get the event queue ID for this unsubscription.
	 *
	 * @return the event queue ID for this unsubscription.
	 */
	public long getEventQueueID() {
		return this.getLong(FIELD_EVENT_QUEUE_ID);
	}
	
	/**
	 * Set the event queue ID for this unsubscription.
	 *
	 * @param eqid the event queue ID for this unsubscription.
	 */
	public void setEventQueueID(long eqid) {
		this.setLong(FIELD_EVENT_QUEUE_ID, eqid);
	}
}
