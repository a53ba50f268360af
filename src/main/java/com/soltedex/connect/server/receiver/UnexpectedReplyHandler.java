package com.soltedex.connect.server.receiver;

import com.soltedex.connect.common.db.ReplyHandlerRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;

/**
 * Catch the leftovers: replies that no other handler took.
 */
public final class UnexpectedReplyHandler extends EmailReplyHandler {

     /**
     * Log the message and stop further checking.
     */
    @Override
    public int handle(ReceiverMessage msg, TransactionManager tran) {

        // Takes every message that reaches it, so it must stay last in the handler chain.
        Debug.MRV.println("Handled by UnexpectedReplyHandler. "+msg.getContext());
        msg.setHandlerID(getHandlerID());
        msg.setHandleType(getHandleType());
        msg.setHandleCode(ReplyHandlerRow.HANDLED);
        return 3;
	}
}
