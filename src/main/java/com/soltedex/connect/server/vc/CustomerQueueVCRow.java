/*
 * Row of the CUSTOMER_QUEUE_VC table, keyed by customer, instance and event queue ids, holding
 * campaign and email client ids, content type, a click count and a set of yes/no indicator flags
 * about message reads, replies, bounces and subscriptions. Indicator columns go through
 * getIndicator and setIndicator, while the rest use typed getLong, getString and getInt accessors.
 */
package com.soltedex.connect.server.vc;

import com.soltedex.connect.common.db.DataRow;

public final class CustomerQueueVCRow extends DataRow
{

  /**
   * No defaults are set, so each flag and count starts with only what the setters write.
   */
  protected void setRowDefaults()
  {
  }

  public long getCustomerID()
  {
    return getLong("CUSTOMER_ID");
  }

  public void setCustomerID(long customerID)
  {
    setLong("CUSTOMER_ID", customerID);
  }

  public long getInstanceID()
  {
    return getLong("INSTANCE_ID");
  }

  public void setInstanceID(long instanceID)
  {
    setLong("INSTANCE_ID", instanceID);
  }

  public long getEventQueueID()
  {
    return getLong("EVENT_QUEUE_ID");
  }

  public void setEventQueueID(long eventQueueID)
  {
    setLong("EVENT_QUEUE_ID", eventQueueID);
  }

  public long getCampaignID()
  {
    return getLong("CAMPAIGN_ID");
  }

  public void setCampaignID(long campaignID)
  {
    setLong("CAMPAIGN_ID", campaignID);
  }

  public long getEmailClientID()
  {
    return getLong("EMAIL_CLIENT_ID");
  }

  public void setEmailClientID(long emailClientID)
  {
    setLong("EMAIL_CLIENT_ID", emailClientID);
  }

  public String getContentType()
  {
    // This column and the two that follow are named in lower case, unlike the others.
    return getString("content_type");
  }

  public void setContentType(String contentType)
  {
    setString("content_type", contentType);
  }

  public int getMessageClicked()
  {
    // Holds a click count, which the table class totals as MESSAGE_CLICKED.
    return getInt("message_clicked");
  }

  public void setMessageClicked(int messageClicked)
  {
    setInt("message_clicked", messageClicked);
  }

  /**
   * Indicator columns are stored as flags that the table class queries by comparing against 'Y'.
   */
  public boolean isMessageRead()
  {
    return getIndicator("message_read_ind");
  }

  public void setMessageRead(boolean flag)
  {
    setIndicator("message_read_ind", flag);
  }

  public boolean isExpectedReply()
  {
    return getIndicator("EXPECTED_REPLY_IND");
  }

  public void setExpectedReply(boolean flag)
  {
    setIndicator("EXPECTED_REPLY_IND", flag);
  }

  public boolean isSubscribe()
  {
    return getIndicator("SUBSCRIBE_IND");
  }

  public void setSubscribe(boolean flag)
  {
    setIndicator("SUBSCRIBE_IND", flag);
  }

  public boolean isBounce()
  {
    return getIndicator("BOUNCE_IND");
  }

  public void setBounce(boolean flag)
  {
    setIndicator("BOUNCE_IND", flag);
  }

  public boolean isTempBounce()
  {
    return getIndicator("TEMP_BOUNCE_IND");
  }

  public void setTempBounce(boolean flag)
  {
    setIndicator("TEMP_BOUNCE_IND", flag);
  }

  public boolean isUnsubscribe()
  {
    return getIndicator("UNSUBSCRIBE_IND");
  }

  public void setUnsubscribe(boolean flag)
  {
    setIndicator("UNSUBSCRIBE_IND", flag);
  }

  public boolean isAutoReply()
  {
    return getIndicator("AUTO_REPLY_IND");
  }

  public void setAutoReply(boolean flag)
  {
    setIndicator("AUTO_REPLY_IND", flag);
  }

  /**
   * Backed by NO_CONTEXT_IND, a column name that differs from the method name.
   */
  public boolean isNoContextReply()
  {
    return getIndicator("NO_CONTEXT_IND");
  }

  public void setNoContextReply(boolean flag)
  {
    setIndicator("NO_CONTEXT_IND", flag);
  }

  /**
   * Backed by UNEXPECTED_IND.
   */
  public boolean isUnexpectedReply()
  {
    return getIndicator("UNEXPECTED_IND");
  }

  public void setUnexpectedReply(boolean flag)
  {
    setIndicator("UNEXPECTED_IND", flag);
  }

}
