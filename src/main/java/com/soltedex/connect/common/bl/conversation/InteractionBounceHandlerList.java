/*
 * Lists every bounce handler available to the current user as an InteractionToReplyHandler tied to
 * one interaction. setActivated then marks which handlers are selected and flags the ones whose
 * selection differs from the stored activation.
 */
package com.soltedex.connect.common.bl.conversation;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.db.ReplyHandlerRow;
import com.soltedex.connect.common.db.ReplyHandlerTable;
import com.soltedex.connect.common.lib.Debug;

public class InteractionBounceHandlerList extends BusinessObjectList {
    public InteractionBounceHandlerList(Interaction interaction) {
        VArray allHandlers = ReplyHandlerTable.getInstance().getETBounceHandlerRows(getUser());
        //get all the bounce handlers
        ReplyHandlerRow replyHandlerRowTemp = null;
        InteractionToReplyHandler interactionToReplyHandler = null;
        for (int i = 0; i < allHandlers.size(); i++) {
            replyHandlerRowTemp = (ReplyHandlerRow)allHandlers.elementAt(i);
            interactionToReplyHandler = new InteractionToReplyHandler(replyHandlerRowTemp, interaction);
            addObjectToList(interactionToReplyHandler);
        }
    }

    /**
     * Walks the list with a cursor into indexes, so indexes must be in ascending order. An entry
     * that is out of order stops all later matches. With three handlers and {0,2}, handlers 0 and
     * 2 are selected and handler 1 is cleared. A handler is marked modified only when its new
     * selection differs from isActivatedInDB.
     */
    public void setActivated(int[] indexes) {
        InteractionToReplyHandler interactionToReplyHandler=null;
        int iIndex = 0;
        Debug.CE.println("size() = " + size());
        Debug.CE.println("indexes.length = " + indexes.length);
        for (int i=0; i<size(); i++) {
            interactionToReplyHandler = (InteractionToReplyHandler)elementAt(i);
            boolean oldState = interactionToReplyHandler.isActivatedInDB();
            if (indexes.length>iIndex && indexes[iIndex]==i) {
                iIndex++;
                interactionToReplyHandler.setSelected(true);
            } else {
                interactionToReplyHandler.setSelected(false);
            }
            boolean newState = interactionToReplyHandler.isSelected();
            if (oldState != newState) {
                interactionToReplyHandler.setModified(true);
            }
        }
    }
}
