package com.soltedex.connect.server.receiver;

import com.soltedex.connect.common.db.TransactionManager;

/**
 * Prototype of a handler object.
 * 
 */
public abstract class SmppReplyHandler extends ReplyHandler  {

    /**
     * Handle an incoming message.
     * @param msg the received message
     * @param tran an open database transaction 
     * @return the handling result code.
     */
    @Override
    protected int handle(ReceiverMessage msg, TransactionManager tran) {
        	// Returning 1 means the message was not taken, so checking moves on to the next
        	// handler.
        	return 1;
    }
}
