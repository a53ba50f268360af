/*
 * Builds a SubscriptionStatus element with email and campaign attributes, starting with status
 * code 0 and an empty description that process later replaces.
 */
package com.soltedex.connect.common.net.xml.event;

import com.soltedex.connect.common.net.xml.KcXmlAttr;

/**
 * Class to handle custom functionality related with SubscriptionStatus
 */

public class KcXmlSubscriptionStatus extends KcXmlStatus {


  public KcXmlSubscriptionStatus(String email, String campaignName) {
    super(KcXmlEventParser.XML_SUBSCRIPTION_STATUS);
    setStatusCode(0);
    setDescription("");
    addAttribute(new KcXmlAttr(KcXmlEventParser.XML_EMAIL_ADDRESS, email));
    addAttribute(new KcXmlAttr(KcXmlEventParser.XML_CAMPAIGN_NAME, campaignName));

  }

}
