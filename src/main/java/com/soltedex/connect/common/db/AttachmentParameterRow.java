/*
 * A parameter row tied to an attachment through attachment_id. The owning message is found by
 * loading that attachment's row.
 */
package com.soltedex.connect.common.db;

public class AttachmentParameterRow extends ParameterBaseRow
{
	public long getAttachmentID()
	{
		return getLong("attachment_id");
	}
	public void setAttachmentID(long id)
	{
		setLong("attachment_id", id);
	}


	// resolves the message through the owning attachment
	public long getMessageID()
	{

		long attachID = this.getAttachmentID();

		// Keys of zero or below throw without querying the attachment table.
		if (attachID > 0) {
			MessageAttachmentRow row = (MessageAttachmentRow)
										 MessageAttachmentTable.getInstance().getRow(attachID);
			return row.getMessageID();
		}
		throw new RuntimeException("Invalid attachment key");
	}


}
