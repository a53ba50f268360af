package com.soltedex.connect.common.bl.conversation;

import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.db.MessageAttachmentRow;
import com.soltedex.connect.common.db.MessageAttachmentTable;
import com.soltedex.connect.common.db.MessageRow;
import com.soltedex.connect.common.db.TransactionManager;

/**
 * Business object for an attachment of a message.
 */
public class MessageAttachment extends MasterBusinessObject {

  private AttachmentParameterList attachParamList;

  public MessageAttachment(MessageAttachmentRow attachment_row) {
    super(attachment_row);
    attachParamList = new AttachmentParameterList(this);
    addToDependentList(attachParamList);
  }

  /**
   * Creates a new attachment row for the given message row.
   *
   * @param message_row
   */
  public MessageAttachment(MessageRow message_row) {
    super(message_row);
    // super receives the message row, and the data row is then replaced by a new attachment row
    // created for that message.
    setDataRow(MessageAttachmentTable.getInstance().createRow(message_row));
    attachParamList = new AttachmentParameterList(this);
    addToDependentList(attachParamList);
  }

  @Override
  public void update(TransactionManager tm) {
    // The row is updated before super.update, so the attachment row is written before its
    // dependents such as the parameters.
    if ( getAttachmentRow() != null) {
      getAttachmentRow().update(tm);
    }
    super.update(tm);
  }


  /**
   * @return the content URL, or an empty string if none is set
   */
  public String getContentURL(){
    String url = null;
    if (getAttachmentRow() != null) {
      url = getAttachmentRow().getContentURL();
    }
    // Never returns null; when there is no row or no URL, the result is the empty string.
    if (url == null) {
      url = "";
    }
    return url;
  }

  public void setContentURL(String url) {
    getAttachmentRow().setContentURL(url);
  }

  public String getAttachmentName() {
    String result = "";

    // Returns "" only when there is no row; if the row holds a null name, null is returned.
    if (getAttachmentRow() != null) {
      result = getAttachmentRow().getAttachmentName();
    }
    return result;
  }

  public void setAttachmentName(String name) {
    getAttachmentRow().setAttachmentName(name);
  }

  public int getPosition(){
    return getAttachmentRow().getPosition();
  }

  public void setPosition(int pos) {
    getAttachmentRow().setPosition(pos);
  }

  /**
   * This method is for internal use only.
   *
   * @return MessageAttachmentRow
   */
  MessageAttachmentRow getAttachmentRow(){
    return (MessageAttachmentRow)getDataRow();
  }

  public void deleteAttachment() {
    if (getAttachmentRow() != null) {
      getAttachmentRow().delete();
    }
  }


  public AttachmentParameterList getParameters() {
    return attachParamList;
  }

  /**
   * Adds a parameter to this attachment.
   *
   * @param ap
   * @return the added parameter
   */
  public AttachmentParameter addParameter(AttachmentParameter ap) {
    AttachmentParameterList param_list = getParameters();
    param_list.addObjectToList(ap);
    return ap;
  }

}
