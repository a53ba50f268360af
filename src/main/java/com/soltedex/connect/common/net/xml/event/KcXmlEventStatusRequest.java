/*
 * Represents an EventStatusRequest. The constructor checks the EventQueueId attribute of the
 * incoming DOM element and copies it. process looks up the event queue row and returns a
 * KcXmlEventStatus holding that row's status code and status text.
 */
package com.soltedex.connect.common.net.xml.event;

import com.soltedex.connect.common.db.EventQueueRow;
import com.soltedex.connect.common.db.EventQueueTable;
import com.soltedex.connect.common.db.MasterDataRow;
import com.soltedex.connect.common.net.xml.KcXmlAttr;
import com.soltedex.connect.common.net.xml.KcXmlElement;
import com.soltedex.connect.common.net.xml.KcXmlException;
import com.soltedex.connect.common.net.xml.KcXmlNode;

import java.text.MessageFormat;

import org.w3c.dom.Element;

/**
 * Class to handle custom functionality related with EventStatusRequest
 */

public class KcXmlEventStatusRequest extends KcXmlElement implements
    KcXmlStatusRequest {


  KcXmlEventStatusRequest(Element xml) throws KcXmlException {
    super(KcXmlEventParser.XML_EVENT_STATUS_REQUEST);

    // DOM getAttribute returns an empty string for an absent attribute, so a missing or
    // whitespace-only id is rejected here. The value is stored untrimmed.
    String eventQueueId = xml.getAttribute(KcXmlEventParser.XML_EVENT_QUEUE_ID);
    if (eventQueueId == null || eventQueueId.trim().length() == 0) {
      throw new KcXmlException("No EventQueueId specified.");
    }
    addAttribute(new KcXmlAttr(KcXmlEventParser.XML_EVENT_QUEUE_ID, eventQueueId));
  }

  /**
   * @see com.soltedex.connect.common.net.xml.event.KcXmlStatusRequest#process()
   */
  @Override
  public KcXmlNode process() {

    String eventQueueId = getAttribute(KcXmlEventParser.XML_EVENT_QUEUE_ID).getValue();

    // The id is checked only for blankness, so a value such as "abc" or " 42" passes the
    // constructor and throws NumberFormatException here, out of process.
    MasterDataRow eventQueueRow = EventQueueTable.getInstance().
                                  getRow(Long.parseLong(eventQueueId));

    KcXmlEventStatus ret = new KcXmlEventStatus(Long.parseLong(
        eventQueueId));

    // When no row exists, the StatusCode child is removed, so the response carries only the id
    // attribute and a description naming the id.
    if (eventQueueRow == null) {
      String msg = java.text.MessageFormat.format("Event with EventQueueId = {0} not found.",
          eventQueueId);
      ret.removeChild(KcXmlEventParser.XML_STATUS_CODE);
      ret.setDescription(msg);
      return ret;
    }

    ret.setStatusCode(eventQueueRow.getStatus());
    ret.setDescription(EventQueueRow.getStatusText(eventQueueRow.getStatus()));

    return ret;
  }


}
