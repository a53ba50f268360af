/*
 * Gives single-instance access to the MESSAGE_ITEMS table. Each query or deletion builds a
 * parameterized where clause, binds its values in placeholder order, and passes it to the base
 * table's getRows, getRow or deleteRows. Most lookups key on a MessageBodyRow's message ID and
 * email client ID, narrowed by item type, link ID or content text. Others span every client of a
 * message, or every message. The short-named overloads delegate to the long-named methods and give
 * the same results.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

public class MessageItemTable extends MasterDataTable
{
    /**
     * The one instance is created when the class loads. The private constructor makes callers go
     * through getInstance.
     */
    private static MessageItemTable table = new MessageItemTable();
    
    public static MessageItemTable getInstance()
    {
        return(table);
    }

    private MessageItemTable()
    {
        super("MESSAGE_ITEMS");
    }

    public VArray getLinkRows(MessageBodyRow body)
    {
        // The literal 1 is MessageItemRow.URL. Rows come back ordered by link_id.
        String where =  "MESSAGE_ID = ? \n"
                +" and EMAIL_CLIENT_ID = ? \n"
                +" and ITEM_TYPE_CODE =  1";

        DataSelect ds = new DataSelect(where);
        ds.addParam(body.getMessageID());
        ds.addParam(body.getEmailClientID());
        ds.setOrder("link_id");
        return(getRows(ds));
    }
    public VArray getBodyItemsByType(MessageBodyRow body,int itemType)
    {
        String where =  "MESSAGE_ID = ? \n"
                +" and EMAIL_CLIENT_ID = ? \n"
                +" and ITEM_TYPE_CODE = ? ";

        DataSelect ds = new DataSelect(where);
        ds.addParam(body.getMessageID());
        ds.addParam(body.getEmailClientID());
        ds.addParam(itemType);
        return(getRows(ds));
    }
    
    // Same method as getBodyItemsByType but shorter name
    public VArray getRows(MessageBodyRow body,int itemType)
    {
        return(getBodyItemsByType(body, itemType));
    }

    public VArray getBodyItems(MessageBodyRow body)
    {
        String where =  "MESSAGE_ID = ? and EMAIL_CLIENT_ID = ? ";

        DataSelect ds = new DataSelect(where);
        ds.addParam(body.getMessageID());
        ds.addParam(body.getEmailClientID());
        return(getRows(ds));
    }
    
    //Same method as getBodyItems but short version
    public VArray getRows(MessageBodyRow body)
    {
        return(getBodyItems(body));
    }
    
    /**
     * A positive linkId selects the link lookup and ignores contentItem. A linkId of 0 or less
     * matches on content text instead, so linkId 0 with contentItem "x" finds the item whose
     * CONTENT_ITEM is "x". In both cases the client ID is bound before the message ID, which
     * matches the clause order.
     */
    public MessageItemRow getRow(long messageId, long emailClientId, long linkId, String contentItem)
    {
        if(linkId > 0){
            String where = "EMAIL_CLIENT_ID = ?\n"
                    +" and MESSAGE_ID = ?\n"
                    +" and LINK_ID = ?";
            DataSelect ds = new DataSelect(where);
            ds.addParam(emailClientId);
            ds.addParam(messageId);
            ds.addParam(linkId);
            return((MessageItemRow)getRow(ds));
        }else{
            String where =  "EMAIL_CLIENT_ID = ?\n"
                    +" and MESSAGE_ID = ?\n"
                    +" and CONTENT_ITEM = ?";
            DataSelect ds = new DataSelect(where);
            ds.addParam(emailClientId);
            ds.addParam(messageId);
            ds.addParam(contentItem);
            return((MessageItemRow)getRow(ds));
        }

    }

    public MessageItemRow getRow(MessageBodyRow body, String item,int type)
    {
        // Matches on both text and item type, so the same text stored under two types gives two
        // separate rows.
        String where =  "MESSAGE_ID = ? \n"
                +" and EMAIL_CLIENT_ID = ? \n"
                +" and CONTENT_ITEM = ? \n"
                +" and ITEM_TYPE_CODE = ? ";

        DataSelect ds = new DataSelect(where);
        ds.addParam(body.getMessageID());
        ds.addParam(body.getEmailClientID());
        ds.addParam(item);
        ds.addParam(type);
        return((MessageItemRow)getRow(ds));
    }

    public MessageItemRow getRow(MessageBodyRow body, LinkRow link)
    {
        String where =  "MESSAGE_ID = ? \n"
                +" and EMAIL_CLIENT_ID = ? \n"
                +" and LINK_ID = ? ";

        DataSelect ds = new DataSelect(where);
        ds.addParam(body.getMessageID());
        ds.addParam(body.getEmailClientID());
        ds.addParam(link.getID());
        return((MessageItemRow)getRow(ds));
    }

    /**
     * Fills in the body keys and the link ID and marks the item as URL. This method does not store
     * the row.
     */
    public MessageItemRow createRow(MessageBodyRow body, LinkRow link)
    {
        MessageItemRow newRow = (MessageItemRow)createRow();
        newRow.setMessageID(body.getMessageID());
        newRow.setEmailClientID(body.getEmailClientID());
        newRow.setLinkID(link.getID());
        newRow.setItemType(MessageItemRow.URL);
        return(newRow);
    }

    public MessageItemRow createRow(MessageBodyRow body)
    {
        return createRow(body.getMessageID(), body.getEmailClientID());
    }
    
    /**
     * Item type, link and content are left unset for the caller to fill.
     */
    public MessageItemRow createRow(long messageId, long emailClientId)
    {
        MessageItemRow newRow = (MessageItemRow)createRow();
        newRow.setMessageID(messageId);
        newRow.setEmailClientID(emailClientId);
        return(newRow);
    }

    public int deleteBodyItems(MessageBodyRow body)
    {
        // Removes every item of one body, whatever its type.
        String where = "MESSAGE_ID = ? and EMAIL_CLIENT_ID = ?";
        DataDeletion dd = new DataDeletion(where);
        dd.addParam(body.getMessageID());
        dd.addParam(body.getEmailClientID());
        return(deleteRows(dd));
    }

    public int deleteBodyItemsByType(MessageBodyRow body,int type)
    {
        String where = "MESSAGE_ID = ? and EMAIL_CLIENT_ID = ? and ITEM_TYPE_CODE = ?";
        DataDeletion dd = new DataDeletion(where);
        dd.addParam(body.getMessageID());
        dd.addParam(body.getEmailClientID());
        dd.addParam(type);
        return(deleteRows(dd));
    }

    //Same as deleteBodyItems but short form
    public int deleteRows(MessageBodyRow body)
    {
        return(deleteBodyItems(body));
    }
    
    public int deleteMessageItems(MessageRow message)
    {
        // This clause has no EMAIL_CLIENT_ID, so it removes the items of every body of the
        // message.
        DataDeletion dd = new DataDeletion("MESSAGE_ID = ?");
        dd.addParam(message.getID());
        return(deleteRows(dd));
    }

    //Same as deleteMessageItems but short form
    public int deleteRows(MessageRow message)
    {
        return(deleteMessageItems(message));
    }
    
    public VArray getItemsByType(MessageRow message,int type)
    {
        // Spans every email client of the message. getLinks passes URL, so a link that is present
        // in both the text and the HTML body gives one row per body.
        String where =  "MESSAGE_ID = ? and ITEM_TYPE_CODE = ?";
        DataSelect ds = new DataSelect(where);
        ds.addParam(message.getID());
        ds.addParam(type);
        return(getRows(ds));
    }

    public VArray getLinks(MessageRow message)
    {
        return(getItemsByType(message,MessageItemRow.URL));
    }
    
    public VArray getByMessageId_TE(long message_id)
    {
    	// Returns every item of the message across all clients and types, with no order requested.
    	String where =  "MESSAGE_ID = ?";
        DataSelect ds = new DataSelect(where);
        ds.addParam(message_id);
        return(getRows(ds));
    }
    
    public VArray getItemsByAttribute(String attributeName)
    {
        // The literal 4 is MessageItemRow.MERGETAG. The name is wrapped in %, so this is a
        // substring match across all messages: "city" matches any merge tag whose text contains
        // "city".
        String where =  "ITEM_TYPE_CODE = 4 and CONTENT_ITEM like ?";
        DataSelect ds = new DataSelect(where);
        String namestring = "%"+attributeName+"%";
        ds.addParam(namestring);
        return(getRows(ds));
    }
}
