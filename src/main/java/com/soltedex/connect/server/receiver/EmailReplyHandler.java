package com.soltedex.connect.server.receiver;

import com.soltedex.connect.common.db.TransactionManager;

/**
 * Parent class for handlers for email replies.
 */
public abstract class EmailReplyHandler extends ReplyHandler
{

    /**
     * @see com.soltedex.connect.server.receiver.ReplyHandler#handle(com.soltedex.connect.server.receiver.SmppReceiverMessage,
     *      com.soltedex.connect.common.db.TransactionManager)
     */
    protected int handle(SmppReceiverMessage msg, TransactionManager tm)
    {
        // SMPP messages are never handled by email handlers; this always returns 1.
        return 1;
    }

}
