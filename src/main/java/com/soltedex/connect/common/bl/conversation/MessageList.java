package com.soltedex.connect.common.bl.conversation;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.MessageRow;
import com.soltedex.connect.common.db.MessageTable;

/**
 * Messages are loaded once when the list is built; later changes in the table do not show up here
 * unless they go through createMessage.
 */
public class MessageList extends BusinessObjectList {
    /**
     * Create a MessageList object , contains all messages in a campaign
     * @param campaign A campaign object
     */
    public MessageList(Campaign campaign){
        super(campaign);

        CampaignRow campRow = campaign.getCampaignRow();
        VArray msg_rows = MessageTable.getInstance().getRows(campRow);
        for(int i=0;i<msg_rows.size();i++){
            MessageRow msg = (MessageRow) msg_rows.elementAt(i);
            // Each message is built with the same campaign that was passed to the list as its
            // parent.
            addObjectToList(new Message(msg, campaign));
        }

    }

    private Campaign getParentCampaign() {
        return (Campaign) getParentObject();
    }


    /**
     * Creates a message object in a campaign
     * @return A message object
     * @throws BusinessObjectNotCreatedException
     */
    public Message createMessage()
            throws BusinessObjectNotCreatedException {
        // The new message is added to the list right after it is built, before the caller gets it.
        Message message = new Message(getParentCampaign());
        addObjectToList(message);
        return message;
    }

    /**
     * Gets the message index from the message list
     * @return int
     */
    public int getIndexGivenId(long msg_id) {
        // Linear scan over the list; returns the position of the first message with this ID, or -1
        // when none matches.
        for (int i = 0; i < size(); i++) {
            Message msg = (Message)elementAt(i);
            if (msg.getID() == msg_id) {
                return i;
            }
        }
        return -1;
    }

}
