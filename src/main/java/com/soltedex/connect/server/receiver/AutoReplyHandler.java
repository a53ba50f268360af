/*
 * Treats a message as an auto reply when isApplicable accepts it, marking it handled and returning
 * 3; any other message returns 1 untouched. The filters come from the AutoReplyFilter system
 * parameter when the handler is built.
 */
package com.soltedex.connect.server.receiver;

import com.soltedex.connect.common.db.ReplyHandlerRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.receiver.AutoReplyFilter;

/**
 * A MessageReplyHandler that marks auto replies matching the AutoReplyFilter
 * as handled.
 */
public final class AutoReplyHandler extends EmailReplyHandler {

    /**
     * Reading the filters and registering the cache happen under the parameter's own lock, so both
     * steps see the same instance state.
     */
    public AutoReplyHandler() {
        Debug.MRV.println("Construct a AutoReplyHandler");
        // Get filters from sys param AutoReplyFilter
        synchronized (AutoReplyFilter.getInstance()) {
            messageFilters = AutoReplyFilter.getInstance().getFilters();
            AutoReplyFilter.getInstance().registerImmutableCached();
        }
        Debug.MRV.println("end of constructing of AutoReplyHandler");

    }

    @Override
    public int handle(ReceiverMessage msg, TransactionManager cx) {

        if (this.isApplicable(msg)) {
            Debug.MRV.println("Handled by AutoReplyHandler.");
            msg.setHandlerID(getHandlerID());
            msg.setHandleType(getHandleType());
            msg.setHandleCode(ReplyHandlerRow.HANDLED);

            return 3;
        } else {
        	
            // The message is left without handler id, type or code, so other handlers can still
            // act on it.
            return 1;
        }

    }

}
