/*
 * Carries one serializable attachment: its content type, display name, file name, raw bytes and an
 * encryption flag, all set in the constructor and read through getters. The content type falls
 * back to application/octet-stream when read while null or empty.
 */
package com.soltedex.connect.server.composer;

import java.io.Serializable;

public class BinaryAttachment implements Serializable 
{
  /**
   * Default MIME type for content that has no usable type of its own.
   */
  public final static String BINARY_CONTENT_TYPE = "application/octet-stream";

  private String contentType;
  private String attachmentName;
  private String attachmentFileName;
  private byte[] binaryAttachment;	//Data
  private boolean isEncrypted;

  public  BinaryAttachment( String contentType, String attachmentName,
                               String attachmentFileName, byte[] binaryAttachment, boolean isEncrypted ) 
  {
    this.contentType = contentType;
    if( contentType == null || contentType.length() == 0 )
    {
      contentType = BINARY_CONTENT_TYPE;
    }
    this.attachmentName = attachmentName;
    this.attachmentFileName = attachmentFileName;
    this.binaryAttachment = binaryAttachment;
    this.isEncrypted = isEncrypted;
  }

  public String getContentType()
  {
    // A null or empty type is replaced here and written back to the field, so later calls return
    // the stored default.
    if( contentType == null || contentType.length() == 0 )
    {
      contentType = BINARY_CONTENT_TYPE;
    }   
    return contentType;
  }

  public String getAttachmentName()
  {
    return attachmentName;
  }

  public byte[] getBinaryAttachment()
  {
    return binaryAttachment;
  }

  public String getAttachmentFileName()
  {
    return attachmentFileName;
  }

  public boolean isEncrypted()
  {
    return isEncrypted;
  }
}
