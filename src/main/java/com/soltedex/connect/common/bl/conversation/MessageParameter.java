package com.soltedex.connect.common.bl.conversation;

import com.soltedex.connect.common.bl.BusinessObject;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.db.MessageParameterRow;
import com.soltedex.connect.common.db.MessageParameterTable;

/**
 * A parameter owned by a message; its name must be unique among the parameters of that message.
 */
public class MessageParameter extends ParameterBase {

	/**
	 * Create a Message level Parameter object - this constructor is used when a parameter row already exists for this object.
	 * @param dataRow Parameter row
	 * @param obj Owning Business Object (a Message)
	 */
    public MessageParameter(MessageParameterRow dataRow, BusinessObject obj) {
        super(dataRow, obj);
        // The owner must be a Message; any other business object throws ClassCastException here.
        this.setMessage((Message) obj);
    }

	/**
	 * Create a Message level Parameter object - this constructor creates a new parameter object for this object.
	 * @param obj Owning Business Object (a Message)
	 */
    public MessageParameter(BusinessObject obj) {
        super(obj);
        this.setMessage((Message) obj);
        // The message must be set before this line because the new row is created from that
        // message's row.
        MessageParameterRow row = MessageParameterTable.getInstance().createRow(this.getMessage().getMessageRow());
        this.setDataRow(row);
    }

	/**
	 * This is a convenience function to return the data row in the format of a MessageParameterRow.
	 * @return MessageParameterRow
	 */
    public MessageParameterRow getMessageParameterRow() {
        return (MessageParameterRow) this.getDataRow();
    }

    /* (non-Javadoc)
     * @see com.soltedex.connect.common.bl.conversation.ParameterBase#getInternalParameters()
     */
    protected BusinessObjectList getInternalParameters() {
        return this.getMessage().getParameters();
    }
}
