/*
 * Stamps each incoming message with this handler's id, type and the HANDLED code, then returns 3.
 * It checks no filter and never uses the transaction it is given.
 */
package com.soltedex.connect.server.receiver;

import com.soltedex.connect.common.db.ReplyHandlerRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;

/**
 * A MessageReplyHandler that marks every reply message it gets as handled.
 */
public final class ActiveDblPermissionsHandler extends EmailReplyHandler {

    @Override
    public int handle(ReceiverMessage msg, TransactionManager cx) {
        Debug.MRV.println("Handled by ActiveDblPermissionsHandler.");
        msg.setHandlerID(getHandlerID());
        msg.setHandleType(getHandleType());
        msg.setHandleCode(ReplyHandlerRow.HANDLED);

        return 3;

    }

}
