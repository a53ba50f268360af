/*
 * Builds an EventStatus element that carries the event queue id as an attribute, starting with
 * status code 1 and description "New". setCustomerKey appends a CustomerKey child with a Name
 * attribute and a text value; each call adds another child.
 */
package com.soltedex.connect.common.net.xml.event;

import com.soltedex.connect.common.net.xml.KcXmlAttr;
import com.soltedex.connect.common.net.xml.KcXmlElement;

/**
 * Class to handle custom functionality related with EventStatus
 */

public class KcXmlEventStatus extends KcXmlStatus {

  public KcXmlEventStatus(long eventQId) {
    super(KcXmlEventParser.XML_EVENT_STATUS);
    addAttribute(new KcXmlAttr(KcXmlEventParser.XML_EVENT_QUEUE_ID,
                              String.valueOf(eventQId)));
    setStatusCode(1);
    setDescription("New");
  }

  public void setCustomerKey(String name, String value) {
    KcXmlElement child = new KcXmlElement(KcXmlEventParser.XML_CUSTOMER_KEY);
    child.addAttribute(new KcXmlAttr(KcXmlEventParser.XML_ATTRIBUTE_NAME, name));
    child.setValue(value);
    addChild(child);
  }

}
