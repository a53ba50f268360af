/*
 * Typed accessors over one MasterDataRow of conversion data, each reading or writing a single
 * column named in the nested Fields class through the inherited typed get and set calls. The
 * customer, instance, event queue and link ids can also be moved as one group to and from a
 * LinkContext.
 */
package com.soltedex.connect.common.db;

import com.soltedex.connect.common.lib.LinkContext;

public final class ConversionRow extends MasterDataRow {
	protected void setRowDefaults() {}
	public long getCustomerId() { return getLong(Fields.CUSTOMER_ID); }
	public void setCustomerId(long id) { setLong(Fields.CUSTOMER_ID, id); }	
	public long getInstanceId() { return getLong(Fields.INSTANCE_ID); }
	public void setInstanceId(long id) { setLong(Fields.INSTANCE_ID, id); }
	public long getEventQueueId() { return getLong(Fields.EVENT_QUEUE_ID); }
	public void setEventQueueId(long id) { setLong(Fields.EVENT_QUEUE_ID, id); }
	public long getLinkId() { return getLong(Fields.LINK_ID); }
	public void setLinkId(long id) { setLong(Fields.LINK_ID, id); }
	/**
	 * Builds a new LinkContext on every call from the four id columns. The ids are copied as
	 * primitive longs, so later changes to the returned object do not reach this row;
	 * setLinkContext is the reverse step.
	 */
	public LinkContext getLinkContext() { 
		LinkContext lc = new LinkContext();
		lc.setCustomerId(getCustomerId());
		lc.setInstanceId(getInstanceId());
		lc.setEventQueueId(getEventQueueId());
		lc.setLinkId(getLinkId());
		return lc;
	}
	/**
	 * Overwrites all four id columns with the values in lc. lc must not be null, because its
	 * getters are called directly.
	 */
	public void setLinkContext(LinkContext lc) { 
		setCustomerId(lc.getCustomerId());
		setInstanceId(lc.getInstanceId());
		setEventQueueId(lc.getEventQueueId());
		setLinkId(lc.getLinkId());
	}
	public double getTotalValue() { return getDouble(Fields.TOTAL_VALUE); }
	public void setTotalValue(double value) { setDouble(Fields.TOTAL_VALUE, value); }
	public String getInvoiceNumber() { return getString(Fields.INVOICE_NUMBER); }
	public void setInvoiceNumber(String invoiceNumber) { setString(Fields.INVOICE_NUMBER, invoiceNumber, false); }
	public String getEmailAddress() { return getString(Fields.EMAIL_ADDRESS); }
	public void setEmailAddress(String emailAddress) { setString(Fields.EMAIL_ADDRESS, emailAddress, false); }
	/**
	 * The referral flag is kept in an indicator column and read back as a boolean.
	 */
	public boolean isReferral() { return getIndicator(Fields.REFERRAL_IND); }
	public void setReferral(boolean flag) { setIndicator(Fields.REFERRAL_IND, flag); }
    private static class Fields {
	    public static final String CUSTOMER_ID = "customer_id";
        public static final String INSTANCE_ID = "instance_id";
        public static final String EVENT_QUEUE_ID = "event_queue_id";
        public static final String LINK_ID = "link_id";
        public static final String TOTAL_VALUE = "total_value";
        public static final String INVOICE_NUMBER = "invoice_number";
        public static final String EMAIL_ADDRESS = "email_address";
        public static final String REFERRAL_IND = "referral_ind";
      }
}
