/*
 * Claims SMPP delivery receipts that report a persistent error, but only for messages with a valid
 * context. It records the mapped status as the bounce error, stamps the message with this
 * handler's ID, type and HANDLED code, and returns 3 so process archives and redirects it. Every
 * other message returns 1 and is left alone.
 */
package com.soltedex.connect.server.receiver;

import com.solritra.common.counter.DurableCounter;
import com.soltedex.connect.common.db.ReplyHandlerRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;

public final class SMSPersistentBounceHandler extends SmppReplyHandler {

  /**
   * Counts each SMS delivery receipt this handler claims as a persistent bounce.
   */
  DurableCounter smppBounceCounter = SmppReceiverCounters.getInstance().
		getPermBounceCounter();

  
  /**
   * Sets the fixed handler ID and PERSISTBOUNCE type; when built through setupHandlers, init later
   * overwrites them from the row.
   */
  public SMSPersistentBounceHandler() {
    Debug.SRV.println("construct a SMSPersistentBounceHandler");
    setHandlerID(ReplyHandlerRow.SMS_PERSISTENT_BOUNCE_HANDLER_ID);
    setHandleType(ReplyHandlerRow.PERSISTBOUNCE);
    Debug.SRV.println("end of constructing of SMSPersistentBounceHandler");
  }

  public int handle(SmppReceiverMessage msg, TransactionManager tm) {
    Debug.SRVV.println("Invoking persistent bounce handler for SMPP messages.");
    if (msg.getContext() != null && msg.getContext().isValid()) {
      // rule based bouncing
      if (msg.isDeliveryRcpt()) { // deliver and with correct instance
        // get the status mapped to an error string
        String stat = msg.getDeliveryRcptStat();
        // An empty mapped status means no persistent error, so the receipt falls through to return
        // 1.
        if (stat.length() > 0) { // persistent error
          smppBounceCounter.incrementValue();
          msg.setBouncedError(stat);
          msg.setHandlerID(getHandlerID());
          msg.setHandleType(getHandleType());
          msg.setHandleCode(ReplyHandlerRow.HANDLED);
          return 3;
        }
      }
    }

    return 1;
  }

  public String getInfo() {
    return "SMS Persistent Bounce";
  }
}
