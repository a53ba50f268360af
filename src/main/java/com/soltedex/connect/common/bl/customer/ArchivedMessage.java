package com.soltedex.connect.common.bl.customer;

import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.mime.KcMimeMessage;

/**
 * Represents an archived message.
 *
 */
public final class ArchivedMessage extends KcMimeMessage {

  /**
   * Constructs this object.
   * 
   * @param content byte array of the archive, in MIME format
   */
  public ArchivedMessage(byte[] content) {
    super(content);
    // Invalid content is only reported, not rejected, so an instance may still hold a message that
    // does not parse. The byte array is concatenated as an object, not as text.
    Debug.assertSkip(isValidMimeMessage(), "Archived message is not a valid MIME message: " + content);
  }

  /**
   * Returns the size of this archive
   * 
   * @return The size of this archive.
   */
  public long getSize() {
    // The size is the byte length of the raw MIME data, headers included.
    return getData().length;
  }
  
  /**
   * Returns the value of the header with the given name.
   * 
   * @param headerName The name of the header.
   * 
   * @return The value of the header with the given name.
   */
  public String getHeaderFieldValue(String headerName) {
    return super.getHeaderFieldValue(headerName);
  }

  /**
   * Returns the plain text body of this message.
   * 
   * @return The plain text body of this message.
   */
  public String getPlainTextBody() {
    return super.getPlainTextBody();
  }

  /**
   * Returns the html body of this message.
   * 
   * @return The html body of this message.
   */
  public String getHtmlBody() {
    return super.getHtmlBody();
  }

  /**
   * Returns the subject of this message.
   * 
   * @return The subject of this message.
   */
  public String getSubject() {
    return super.getSubject();
  } 
  
}
