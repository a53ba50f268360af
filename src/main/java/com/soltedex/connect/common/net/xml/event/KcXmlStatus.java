/*
 * Base for status elements that keep at most one StatusCode and one Description child. Each setter
 * removes any existing child of that name before adding the new one, so repeated calls replace the
 * value instead of adding another.
 */
package com.soltedex.connect.common.net.xml.event;

import com.soltedex.connect.common.net.xml.KcXmlElement;

/**
 * Base class for status elements carrying a status code and a description
 */

public abstract class  KcXmlStatus extends KcXmlElement {

  public KcXmlStatus(String name) {
    super(name);
  }

  public void setStatusCode(int statusCode) {
    KcXmlElement child = new KcXmlElement(KcXmlEventParser.XML_STATUS_CODE);
    child.setValue(String.valueOf(statusCode));
    removeChild(KcXmlEventParser.XML_STATUS_CODE);
    addChild(child);
  }

  public void setDescription(String description) {
    KcXmlElement child = new KcXmlElement(KcXmlEventParser.XML_DESCRIPTION);
    child.setValue(description);
    removeChild(KcXmlEventParser.XML_DESCRIPTION);
    addChild(child);
  }

}
