/*
 * Wraps an EventSendAfter attribute element, accepting only a date data type and converting its
 * value to a Date. The value is either a date string read with the element's Format or, with no
 * format, a non-negative millisecond count.
 */
package com.soltedex.connect.common.net.xml.event;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.Numbers;
import com.soltedex.connect.common.net.xml.KcXmlException;

import java.text.ParseException;
import java.util.Date;

import org.w3c.dom.Element;

/**
 * Class to handle custom functionality related with EventSendAfter
 */
public class KcXmlEventSendAfter extends KcXmlAttribute {

  private KcXmlEvent event;

  /**
   * A missing or empty DataType is accepted; any other value than "date", compared
   * case-insensitively, is rejected.
   */
  protected KcXmlEventSendAfter(Element xml, KcXmlEvent anEvent) throws
      KcXmlException {
    super(xml);
    event = anEvent;
    //validate
    if ( (getDataType() != null) &&
        (getDataType().length() > 0) &&
        !getDataType().equalsIgnoreCase(KcXmlEventParser.XML_DATE_FIELD)) {
      throw new KcXmlException("Expected date, found: " +
          getDataType() + " for element: " +
          KcXmlEventParser.XML_EVENT_SEND_AFTER);
    }
  }

  //we have to distinguish between string & millisecond-string date formats
  public Date getSendAfterTS() throws KcXmlException {
    Date setDataField=null;
    try {

      // With a format, the parsed date is written back into value as milliseconds and format is
      // cleared, so a later call takes the millisecond branch on that number.
      if (getFormat() != null && getFormat().length() > 0) {
        try {
          setDataField = com.solritra.common.lib.CRMTime.getDateFormated(value,
              getFormat());
          value = String.valueOf(setDataField.getTime());
          format = null;
        } catch (ParseException ex) {
          throw new KcXmlException(ex);
        }
      } else {
        //check if it is some millisecond value
        long ldate = com.solritra.common.lib.Numbers.getLong(value, -1);
        // getLong falls back to -1, so a non-numeric value and any negative number such as "-5"
        // are both rejected; "0" is accepted.
        if (ldate < 0) {
          throw new KcXmlException(
              "Format for 'EventSendAfter' date value is invalid!");
        }
      }
      // Both branches end here, reading the millisecond string now held in value.
      setDataField = new Date(Long.parseLong(getValue()));
    } catch (NumberFormatException e) {
      throw new KcXmlException(
          "Format for 'EventSendAfter' date is invalid! Msg: " + e.getMessage());
    }
    return setDataField;
  }

}
