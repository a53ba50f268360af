package com.soltedex.connect.common.bl.conversation;

import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.MessageAttachmentRow;
import com.soltedex.connect.common.db.MessageAttachmentTable;

/**
 * List of the attachments of a message.
 */
public class MessageAttachmentList extends BusinessObjectList {

  public MessageAttachmentList(Message message) {
    super(message);
    DataRowArray rows = (DataRowArray) MessageAttachmentTable.getInstance().getRows(message.getMessageRow());
    addAttachments(rows);
  }

  /**
   * Wraps the rows as attachments; rows without a position get their list order.
   *
   * @param dataRowArray
   */
  protected void addAttachments(DataRowArray dataRowArray) {
    if (dataRowArray != null) {
      MessageAttachmentRow row = null;
      for (int i = 0; i < dataRowArray.size(); i++) {
        row = (MessageAttachmentRow) dataRowArray.elementAt(i);
        // A stored position of 0 means unset, so the row gets its 1-based place in the array. For
        // example, the third row gets position 3.
        if (row.getPosition() == 0) {
          row.setPosition( i+1);
        }
        addObjectToList(new MessageAttachment(row));
      }
    }
  }

  /**
   *
   * @return MessageAttachment
   * @throws BusinessObjectNotCreatedException
   */
  public MessageAttachment createMessageAttachment() throws BusinessObjectNotCreatedException {
    // Unlike Message.addAttachment, this does not set a position and does not re-sort the list.
    MessageAttachment attach = new MessageAttachment(((Message)getParentObject()).getMessageRow());
    addObjectToList(attach);
    return attach;
  }

 /**
   * Sort the attachments by their position
   */
  public MessageAttachmentList arrangeByPosition() {
     this.sort(new CompareAttachmentPosition());
     return this;
  }

}
