package com.soltedex.connect.common.net.xml.event;

import com.soltedex.connect.common.net.xml.KcXmlElement;
import com.soltedex.connect.common.net.xml.KcXmlResponse;

/**
 * Handles the corresponding response to an Event request.
 */
public class KcEventResponse
  extends KcXmlElement
  implements KcXmlResponse
{
  /**
   * Builds an EventResponse element; each setter appends a new child, so calling one twice yields
   * two tags of that name.
   */
  public KcEventResponse()
  {
    super("EventResponse");
  }
  
  /**
   * Sets the status/error code number.
   */
  public void setStatusCode(long theCode)
  {
    KcXmlElement e = new KcXmlElement("StatusCode");
    
    e.setValue(String.valueOf(theCode));
    
    this.addChild(e);
  }

  /**
   * Description of status code.
   *
   */
  public void setDescription(String theDescription)
  {
    KcXmlElement e = new KcXmlElement("Description");
    
    e.setValue(theDescription);
    
    this.addChild(e);
  }
  
  /**
   * Appends the response with the original Event Request XML.  This tag is used
   * for resolving errors.
   * 
   * @param theXmlRequest the original XML received by KC
   */
  public void setOriginalRequest(String theXmlRequest)
  {
    KcXmlElement e = new KcXmlElement("OriginalRequest");
    
    e.setValue(theXmlRequest);
    
    this.addChild(e);
  }
}
