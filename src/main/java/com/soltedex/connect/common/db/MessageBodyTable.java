package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

/**
 * Message bodies of a message, one per email client.
 */
public final class MessageBodyTable extends DataTable
{

    private static MessageBodyTable table = new MessageBodyTable();

    public static MessageBodyTable getInstance()
    {
        return table;
    }

    private MessageBodyTable() {
        super("MESSAGE_BODIES");
    }

    public MessageBodyRow getRow(MessageRow message, long emailClientID)
    {
        return getRow(message.getID(), emailClientID);
    }

    /**
     * Tries an exact match for the client first. If none is found, it uses the body stored for the
     * default client of the same content type.
     */
    public MessageBodyRow getRow(long messageID, long emailClientID)
    {
        //Try to find the body for the given email client
        String where = "MESSAGE_ID = ? and EMAIL_CLIENT_ID = ?";
        DataSelect ds = new DataSelect(where);
        ds.addParam(messageID);
        ds.addParam(emailClientID);
        MessageBodyRow row = (MessageBodyRow) getRow(ds);
        if (row != null) return row;

        //Fall back to the email client for the same content type
        EmailClientRow emailClient = (EmailClientRow) EmailClientTable.getInstance().getRow(emailClientID);
        if (emailClient != null) {
            // Only the second parameter, the client ID, is replaced. The message ID stays the
            // same.
            ds.setParamAt(1, EmailClientRow.getEmailClientIdByContent(emailClient.getContentType()));
            row = (MessageBodyRow) getRow(ds);
        }

        // Null when neither the exact body nor the fallback body exists, or when the client ID is
        // unknown.
        return row;
    }

    public VArray getRows(MessageRow message) {
    	DataSelect ds = new DataSelect("MESSAGE_ID = ?");
    	ds.addParam(message.getID());
    	ds.setOrder("EMAIL_CLIENT_ID");
    	return getRows(ds);
    }

    public MessageBodyRow createRow(MessageRow message, long emailClientID)
    {
        MessageBodyRow newRow = (MessageBodyRow) createRow(message.getUser());
        newRow.setMessageID(message.getID());
        newRow.setEmailClientID(emailClientID);
        return newRow;
    }

    /**
  	 * Checks whether all message bodies are parsed for a given message.
   	 */
    public boolean allParsedForMesage(long messageId) {
        // True when no body of the message is still NOT_PARSED. A message with no bodies at all
        // also counts as fully parsed.
        String where = "STATUS_CODE = " + MessageBodyRow.NOT_PARSED + " and MESSAGE_ID = ?";
        DataSelect ds = new DataSelect(where);
        ds.addParam(messageId);

        return !exists(ds);
    }
}
