package com.soltedex.connect.server.vc;

import com.soltedex.connect.common.db.MasterDataRow;

/**
 * One row of VC_CONVERSION_HISTORY, read and written by column name through MasterDataRow.
 */
public final class VcConversionHistoryRow extends MasterDataRow {
  /**
   * No defaults are set, so unassigned columns keep whatever the base class provides.
   */
  protected void setRowDefaults() {

    }
  
    /**
     * Gets the customerID attribute of the VcConversionHistoryRow object
     */
    public long getCustomerID() 
      { return getLong("CUSTOMER_ID"); }
  
    /**
     * Sets the customerID attribute of the VcConversionHistoryRow object
     *
     * @param customerID The new customerID value
     */
    public void setCustomerID(long customerID) 
      { setLong("CUSTOMER_ID", customerID ); }
  
    /**
     * Gets the instanceId attribute of the VcConversionHistoryRow object
     */
    public long getInstanceId() 
      { return getLong ("INSTANCE_ID"); }
    
    /**
     * Sets the instanceid attribute of the VcConversionHistoryRow object
     *
     * @param instanceId The new instanceId value
     */
    public void setInstanceId(long instanceId) 
      { setLong("instance_id", instanceId); }
  
    /**
     * Gets the eventQueueId attribute of the VcConversionHistoryRow object
     */
    public long getEventQueueId() 
      { return getLong("event_queue_id"); }
    
    /**
     * Sets the eventQueueId attribute of the VcConversionHistoryRow object
     *
     * @param eventId The new eventqueueId value
     */
    public void setEventQueueId(long eventId) 
      { setLong("event_queue_id", eventId); }
  
    /**
     * Gets the linkId attribute of the VcConversionHistoryRow object
     */
    public long getLinkId() 
      { return getLong("link_id"); }
    
    /**
     * Sets the linkId attribute of the VcConversionHistoryRow object
     *
     * @param linkId The new linkId value
     */
    public void setLinkId(long linkId) 
      { setLong("link_id", linkId); }
  
    /**
     * Gets the totalValue attribute of the VcConversionHistoryRow object
     */
    public long getTotalValue() 
      { return getLong("total_value"); }
    
    /**
     * Sets the totalvalue attribute of the VcConversionHistoryRow object
     *
     * @param totalValue The new totalValue value
     */
    public void setTotalValue(long totalValue) 
      { setLong("total_value", totalValue); }
  
    /**
     * Gets the invoiceNumber attribute of the VcConversionHistoryRow object
     */
    public String getInvoiceNumber() 
      { return getString("invoice_number"); }
  
    /**
     * Sets the invoiceNumber attribute of the VcConversionHistoryRow object
     *
     * @param invoiceNumber The new invoiceNumber value
     */
    public void setInvoiceNumber(String invoiceNumber) 
      { setString("invoice_number", invoiceNumber, false ); }
  
    /**
     * Gets the emailAddress attribute of the VcConversionHistoryRow object
     */
    public String getEmailAddress() 
      { return getString("email_address"); }
    
    /**
     * Sets the emailAddress attribute of the VcConversionHistoryRow object
     *
     * @param email The new emailAddress value
     */
    public void setEmailAddress(String email) 
      { setString("email_address", email, false ); }
  
    /**
     * Gets the cookieString attribute of the VcConversionHistoryRow object
     */
    public String getCookieString() 
      { return getString("cookies"); }
  
    /**
     * Sets the cookieString attribute of the VcConversionHistoryRow object
     *
     * @param cookie The new cookieString value
     */
    public void setCookieString(String cookie) 
    { 
    	// Value longer than 100 characters whose marker starts after position 89 is cut to 89
    	// characters; the marker is then appended in every over-100 case.
    	final String KC_CONFIRM = "kc_confirm";
    	if ( (cookie != null) && (cookie.length() > 100) ) {
    		// cut a late kc_confirm off at 89 characters, then append kc_confirm
    		int i = cookie.indexOf(KC_CONFIRM);
    		// When the marker is absent, indexOf returns -1, so the string is not cut and the
    		// marker is still appended at the end.
    		if (i > 89) cookie = cookie.substring(0, 89);
    		
    		// Example: a 150 character value with the marker at index 120 is stored as its first
    		// 89 characters followed by "kc_confirm", 99 characters in all.
    		setString("cookies", cookie.concat(KC_CONFIRM));
    	} else {
    		// Values of 100 characters or fewer, and null, are stored unchanged.
    		setString("cookies", cookie);
    	}
    }
    
    /**
     * Gets the referralInd attribute of the VcConversionHistoryRow object
     */
    public String getReferralInd() 
      { return getString("referral_ind"); }
  
    /**
     * Sets the referralInd attribute of the VcConversionHistoryRow object
     *
     * @param ind The new referralInd value
     */
    public void setReferralInd(String ind) 
      { setString("referral_ind", ind); }
  
  }
