/*
 * Handles a SubscriptionStatusRequest. The constructor checks the EmailAddress and CampaignName
 * attributes and copies them. process finds the campaign by name within the company, the customer
 * by email, the campaign's conversation and then the customer's subscription to it. Each failed
 * lookup returns a status with no StatusCode and a not-found description; success fills in the
 * code and its status text.
 */
package com.soltedex.connect.common.net.xml.event;

import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.ConversationRow;
import com.soltedex.connect.common.db.ConversationTable;
import com.soltedex.connect.common.db.CustSubscriptionRow;
import com.soltedex.connect.common.db.CustSubscriptionTable;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.net.xml.KcXmlAttr;
import com.soltedex.connect.common.net.xml.KcXmlElement;
import com.soltedex.connect.common.net.xml.KcXmlException;
import com.soltedex.connect.common.net.xml.KcXmlNode;

import java.text.MessageFormat;

import org.w3c.dom.Element;

/**
 * Looks up the subscription status of a customer (by email address) for a campaign.
 */
public class KcXmlSubscriptionStatusRequest extends KcXmlElement implements
    KcXmlStatusRequest {

  /**
   * Limits the campaign name lookup to one company; it is fixed at construction.
   */
  private long companyId = 0;

  public KcXmlSubscriptionStatusRequest(Element xml, long companyId) throws KcXmlException {
    super(KcXmlEventParser.XML_SUBSCRIPTION_STATUS_REQUEST);
    this.companyId = companyId;

    // An absent attribute comes back from DOM as an empty string, so a missing, empty or
    // whitespace-only value is rejected.
    String emailAddress = xml.getAttribute(KcXmlEventParser.XML_EMAIL_ADDRESS);
    if (emailAddress == null || emailAddress.trim().length() == 0) {
      throw new KcXmlException("No email address specified");
    }

    String campaignName = xml.getAttribute(KcXmlEventParser.XML_CAMPAIGN_NAME);
    if (campaignName == null || campaignName.trim().length() == 0) {
      throw new KcXmlException("No campaign name specified");
    }

    addAttribute(new KcXmlAttr(KcXmlEventParser.XML_EMAIL_ADDRESS, emailAddress));
    addAttribute(new KcXmlAttr(KcXmlEventParser.XML_CAMPAIGN_NAME, campaignName));
  }

  /**
   * @see com.soltedex.connect.common.net.xml.event.KcXmlStatusRequest#process()
   */
  @Override
  public KcXmlNode process() {

    String campaignName = getAttribute(KcXmlEventParser.XML_CAMPAIGN_NAME).getValue();
    String emailAddress = getAttribute(KcXmlEventParser.XML_EMAIL_ADDRESS).getValue();

    // The response is built first, so every return path carries the email and campaign attributes.
    KcXmlSubscriptionStatus ret = new KcXmlSubscriptionStatus(emailAddress, campaignName);

    CustSubscriptionTable table1 = CustSubscriptionTable.getInstance();
    CampaignTable table2 = CampaignTable.getInstance();
    ConversationTable table3 = ConversationTable.getInstance();
    CustomerTable table4 = CustomerTable.getInstance();

    // Both lookups run before either is checked, so when both the campaign and the customer are
    // missing, only the campaign is reported. The customer lookup gets no companyId.
    CampaignRow campaignRow = (CampaignRow)table2.getRowByName(campaignName, companyId,true);
    CustomerRow customerRow = table4.getCustomerByEmail(emailAddress);

    if (campaignRow == null) {
      String msg = java.text.MessageFormat.format("Campaign {0} not found.",
          campaignName);
      ret.removeChild(KcXmlEventParser.XML_STATUS_CODE);
      ret.setDescription(msg);
      return ret;
    } else if (customerRow == null) {
      String msg = java.text.MessageFormat.format(
          "Customer with email address {0} not found.", emailAddress);
      ret.removeChild(KcXmlEventParser.XML_STATUS_CODE);
      ret.setDescription(msg);
      return ret;

    }

    // The subscription lookup receives only the customer row and the conversation row for the
    // campaign's conversation id.
    ConversationRow conversationRow = (ConversationRow) table3.
                                      getRow(campaignRow.
                                             getConversationID());
    CustSubscriptionRow custSubscriptionRow = table1.
                                              getRow(customerRow,
        conversationRow);

    // Same shape as the other not-found cases: the StatusCode child is removed and only the
    // message remains.
    if (custSubscriptionRow == null) {
      String msg = java.text.MessageFormat.format(
          "Subscription for customer with email address {0} not found.",
          emailAddress);
      ret.removeChild(KcXmlEventParser.XML_STATUS_CODE);
      ret.setDescription(msg);
      return ret;
    }

    // The code and the description come from the same status value, so they always match.
    ret.setStatusCode(custSubscriptionRow.getStatus());
    ret.setDescription(CustSubscriptionRow.getStatusText(custSubscriptionRow.
        getStatus()));
    return ret;
  }
}
