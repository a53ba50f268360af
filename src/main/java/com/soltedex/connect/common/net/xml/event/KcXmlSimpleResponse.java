/*
 * Serves as an XML response holding a fixed status string, which toString returns unchanged.
 */
package com.soltedex.connect.common.net.xml.event;

import com.soltedex.connect.common.net.xml.KcXmlResponse;

/**
 *        generic XML response
 */
public class KcXmlSimpleResponse implements com.soltedex.connect.common.net.xml.KcXmlResponse {
  private String status;

  public KcXmlSimpleResponse(String status) {
    this.status=status;
  }

  @Override
  public String toString() {
    return status;
  }
}
