/*
 * Accepts every message it is given without checking filters or context, stamping it with this
 * handler's ID, type and the HANDLED code, and returning 3.
 */
package com.soltedex.connect.server.receiver;

import com.soltedex.connect.common.db.ReplyHandlerRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;

/**
 * Handle test messages.
 */
public final class TestMessageHandler extends EmailReplyHandler  {

     /**
     * A test message. Nothing special done about it.
     */
    @Override
    public int handle(ReceiverMessage msg, TransactionManager tran) {
        Debug.MRV.println("Handled by TestMessageHandler.");
        msg.setHandlerID(getHandlerID());
        msg.setHandleType(getHandleType());
        msg.setHandleCode(ReplyHandlerRow.HANDLED);
        return 3;
    }
}
