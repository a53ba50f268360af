package com.soltedex.connect.server.vc;

import com.soltedex.connect.common.db.MasterDataRow;

import java.util.Date;

/**
 * One row of VC_COOKIE holding a named cookie value and its expiry for a customer.
 */
public final class VcCookieRow extends MasterDataRow {
  /**
   * No defaults are set, so unassigned columns keep whatever the base class provides.
   */
  protected void setRowDefaults() {

    }
  
    /**
     * Gets the customerID attribute of the VcCookieRow object
     */
    public long getCustomerID() 
      { return getLong("CUSTOMER_ID"); }
  
    /**
     * Sets the customerID attribute of the VcCookieRow object
     *
     * @param customerID The new customerID value
     */
    public void setCustomerID(long customerID) 
      { setLong("CUSTOMER_ID", customerID ); }
  
    /**
     * Gets the name attribute of the VcCookieRow object
     */
    public String getName() 
      { return getString("NAME"); }
  
    /**
     * Sets the name attribute of the VcCookieRow object
     *
     * @param name The new name value
     */
    public void setName(String name) 
      { setString("NAME", name ); }
  
    /**
     * Gets the value attribute of the VcCookieRow object
     */
    public String getValue() 
      { return getString("VALUE"); }
  
    /**
     * Sets the value attribute of the VcCookieRow object
     *
     * @param value The new value value
     */
    public void setValue(String value) 
      { setString("VALUE", value ); }
  
    /**
     * Gets the expirationDate attribute of the VcCookieRow object
     */
    public Date getExpirationDate() 
      { return getDate("EXPIRATION_DATE"); }
  
    /**
     * Sets the expirationDate attribute of the VcCookieRow object
     *
     * @param expirationDate The new expirationDate value
     */
    public void setExpirationDate(Date expirationDate) 
      { setDate("EXPIRATION_DATE", expirationDate ); }

  }
