package com.soltedex.connect.server.receiver;

import com.soltedex.connect.common.db.ReplyHandlerRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;

public final class SMSContextNotFoundHandler extends SmppReplyHandler {
  
  /**
   * Only messages without a valid context are claimed; returning 3 makes process() archive and
   * redirect them.
   */
  public int handle(SmppReceiverMessage msg, TransactionManager tm){
    // only messages without a valid context are handled here
    if (msg.getContext() != null && msg.getContext().isValid()){
      Debug.SRVV.println("Exiting CNFH.handle(SMS) method:No msg context is valid!");
      return 1;
    }
    // set the id in case archiving attempted.
    msg.setHandlerID(getHandlerID());
    msg.setHandleType(getHandleType());
    msg.setHandleCode(ReplyHandlerRow.HANDLED);
    return  3;
  }

  
}
