/*
 * Wraps a received SMTP message as a MIME message, exposing the text of its first text body, or
 * null when none exists.
 */
package com.soltedex.connect.server.eventloader;

import com.solritra.smtp.protocol.SmtpMessage;
import com.soltedex.connect.common.mime.KcMimeBodyPart;
import com.soltedex.connect.common.mime.KcMimeMessage;

class EventMessage extends KcMimeMessage
{
  EventMessage(SmtpMessage msg)
  {
    super(msg);
  }

  public String getContent()
  {
    KcMimeBodyPart bodyPart = super.getFirstTextBody();
    if ( bodyPart == null)
      return null;
    return bodyPart.getContent();
  }
}
