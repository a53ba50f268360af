/*
 * Single shared table object for attachment pointers, queried and created per message. Reads go
 * through the MasterDataTable overrides, which add a filter that leaves out deleted rows.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

/**
 * Holds pointers to attachment files.
 */
public final class MessageAttachmentTable extends MasterDataTable
{

    private static MessageAttachmentTable table = new MessageAttachmentTable();

    public static MessageAttachmentTable getInstance()
    {
        return table;
    }

    private MessageAttachmentTable() {
        super("MESSAGE_ATTACHMENTS");
    }

    /**
     * Returns the message's attachments in POSITION order. The inherited getRows(DataSelect) also
     * adds STATUS_CODE != 9999 when the table has that column.
     */
    public VArray getRows(MessageRow message) {
    	DataSelect ds = new DataSelect("MESSAGE_ID = ?");
    	ds.addParam(message.getID());
    	ds.setOrder("POSITION");
    	return getRows(ds);
    }

    /**
     * Only the message ID is set here. The caller still fills in the URL, name and position.
     */
    public MessageAttachmentRow createRow(MessageRow message) {
        MessageAttachmentRow newRow = (MessageAttachmentRow) createRow(message.getUser());
        newRow.setMessageID(message.getID());
        return newRow;
    }
}
