/*
 * Holds one part of a message: either text content with a full Content-Type header line, or raw
 * attachment bytes with a type and a name. The constructor used picks the mode, since the content
 * constructor leaves the attachment flag false and the attachment constructor sets it true.
 * isContentAvailable then checks only the field that belongs to the current mode.
 */
package com.soltedex.connect.server.composer;

import com.solritra.common.lib.CRMObject;

/**
 * Represents the MS MessageBodyPart, content or attachment.
 */
public final class MsMessageBodyPart extends CRMObject
{
  public static final String TEXT_CONTENT = "Content-Type: text/plain";
  public static final String HTML_CONTENT = "Content-Type: text/html";
  public static final String CONTENT_TYPE_PREFIX = "Content-Type: ";

  /**
   * FOR CONTENT ONLY
   */
  private String content;
  private String contentType;
  private boolean isAttachment = false; // is just an attachment
  /**
   * FOR ATTACHMENT ONLY
   */
  private byte attachmentBytes[];
  /**
   * FOR ATTACHMENT ONLY
   */
  private String attachmentName;

  /**
    * constructor for a lowest-level content.
    */
  public MsMessageBodyPart(String part, int contentTypeCode)
  {
    super();
    setContent(part);
    setContentType(contentTypeCode);
  }

  /**
   * constructor for an attachment.
   */
  public MsMessageBodyPart(byte[] bytesString, String type, String name)
  {
    super();
    this.attachmentBytes = bytesString;
    // Stored as given, unlike the content constructor, which stores a whole header line such as
    // TEXT_CONTENT.
    this.contentType = type;
    setIsAttachment(true);
    this.attachmentName = name;
  }

  public String getAttachmentName()
  {
    return this.attachmentName;
  }

  public void setAttachmentName(String attachmentName)
  {
    this.attachmentName = attachmentName;
  }

  public byte[] getContentBytes()
  {
    return this.attachmentBytes;
  }

  public String getContent()
  {
    return content;
  }

  public String getContentType()
  {
    return contentType;
  }

  private void setContent(String newContent)
  {
    this.content = newContent;
  }

  private void setContentType(int contentTypeCode)
  {
    // code 2 is html; unknown or default is text/plain
    if (contentTypeCode == 2)
      this.contentType = HTML_CONTENT;
    else
      this.contentType = TEXT_CONTENT;
  }

  /**
   * Public, so the mode can be changed after construction, and isContentAvailable then checks the
   * other field.
   */
  public void setIsAttachment(boolean b)
  {
    this.isAttachment = b;
  }

  public boolean getIsAttachment()
  {
    return this.isAttachment;
  }

  public boolean isContentAvailable()
  {
    // Example: an attachment built with null bytes reports false even if content were set, because
    // only attachmentBytes counts in attachment mode.
    return ((isAttachment && (attachmentBytes != null)) || ((!isAttachment) && (content != null)));
  }
}
