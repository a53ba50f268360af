package com.soltedex.connect.common.bl.conversation;

import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.db.MessageItemRow;

import java.util.Date;

/**
 * Wraps one message item row; it is used both for merge tags and for image items.
 */
public class MessageMergeTag extends MasterBusinessObject {

    private MessageItemRow _mMsgItemRow = null;

    public MessageMergeTag(MessageItemRow row) {
        _mMsgItemRow = row;
        // The row is also registered as the data row of the base business object, so both refer to
        // the same row.
        setDataRow(row);
    }

    public String getName() {
        String name = _mMsgItemRow.getContentItem();
        // A null content item comes back as an empty string, never null.
        return (name != null) ? name : "";
    }

    /**
     * This method returns whether the item is validated
     * return true if item is validated else return false
     */

    public boolean isValid() {
        // Status 1 means validated; any other status, including 2 for unverifiable, returns false
        // here.
        if (_mMsgItemRow.getStatus() == MessageItemRow.VALID) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * This method returns whether the item is unverifiable
     * return true if item is unverifiable else return false
     */

    public boolean isUnverifiable() {
        if (_mMsgItemRow.getStatus() == MessageItemRow.UNVRIFIABLE) {
            return true;
        } else {
            return false;
        }
    }

	/* Returns the status name of the item
     */
    public String getStatusName() {
        return (_mMsgItemRow.getStatusName());
    }

     /**
     * Returns the last update date
     * @return the update date
     */
    public Date getUpdateDate() {
        return _mMsgItemRow.getUpdateDate();
    }

    /**
     * Sets the status of the item
     * @param code A valid value for status
     */
    public void setStatus(int code) {
        _mMsgItemRow.setStatus(code);
    }

    /**
     * Returns the status
     * @return the status code
     */
    public int getStatus() {
        return _mMsgItemRow.getStatus();
    }

}
