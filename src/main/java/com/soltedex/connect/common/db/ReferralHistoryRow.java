/*
 * Row that records one referral event: a customer ID, a referred customer ID, the instance ID, the
 * creation date and a numeric result code.
 */
package com.soltedex.connect.common.db;

import java.util.Date;

public class ReferralHistoryRow extends DataRow {

	/**
	 * Codes 1 to 5 describe referral outcomes by subscription state, and 101 to 103 and 999 report
	 * errors. These are the values meant for result_code.
	 */
	public static final int REFFERAL_ACCEPTED_AND_SUBSCRIBED = 1;
	public static final int PREEXISTING_CUSTOMER_NOW_SUBSCRIBED = 2;
	public static final int PREEXISTING_CUSTOMER_ALREADY_SUBSCRIBED = 3;
	public static final int PREEXISTING_CUSTOMER_NOT_SUBSCRIBED = 4;
	public static final int REFERRAL_ACCEPTED_NOT_SUBSCRIBED = 5;
	public static final int DATABASE_CONNECTION_ERROR = 101;
	public static final int INVALID_REFERRER_INFORMATION = 102;
	public static final int INVALID_REFERRAL_INFORMATION = 103;
	public static final int UNKNOWN_ERROR = 999;

	protected void setRowDefaults() {
	}

	/**
	 * referred_customer_id and customer_id are separate columns that this class only reads and
	 * writes.
	 */
	public long getReferredCustomerID() {
		return getLong("referred_customer_id");
	}
	
	public long getCustomerID(){
		return getLong("customer_id");
	}
	
	public long getInstanceID(){
		return getLong("instance_id");
	}
	
	public Date getCreatedDate(){
		return getDate("creation_date");
	}

	public void setReferredCustomerID(long referredCustomerId){
		setLong("referred_customer_id", referredCustomerId);
	}

	public void setCustomerID(long customerId){
		setLong("customer_id", customerId);
	}
	
	public void setInstanceID(long InstanceId){
		setLong("instance_id", InstanceId);
	}
	
	public void setCreationDate(Date creationDate){		
	    setDate("creation_date", creationDate);
	}
	
	/**
	 * Takes a long while the code constants are ints, which widen to long without loss.
	 */
	public void setResultCode(long code){
            setLong("result_code", code);
        }

        public long getResultCode(){
          return getLong("result_code");
        }
}
