/*
 * Handles SMS unsubscribe requests along two paths chosen by whether the message has a valid
 * context. With a context, the unsubscribe filters are applied and the customer is unsubscribed
 * either from everything or from the one instance. Without a context, the no-context filters are
 * applied and the regex groups supply the SMS number and, optionally, a conversation tag. Any
 * filter match returns 3, even when the subscription call fails and is escalated, so the message
 * is archived and redirected; no match returns 1.
 */
package com.soltedex.connect.server.receiver;

import com.solritra.common.counter.DurableCounter;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;
import com.solritra.common.regexp.MatchResult;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.ReplyHandlerRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.subscriptions.CustSubscription;
import com.soltedex.connect.common.subscriptions.SubscriptionMgrException;
import com.soltedex.connect.common.sysparam.receiver.NoContextSmppFilter;
import com.soltedex.connect.common.sysparam.receiver.UnsubscribeFilter;

public class SMSUnsubscribeHandler extends SmppReplyHandler {
  /**
   * Matched anywhere in the lowercased matched text. For example, "STOP ALL" becomes "stop all",
   * which contains "all", so every subscription is dropped.
   */
  private static String UNSUBSCRIBE_ALL_KEY = "all";
  /**
   * Replaced with a new CustSubscription on each match, bound to the caller's TransactionManager.
   */
  private CustSubscription csubs = null;
  DurableCounter counter = SmppReceiverCounters.getInstance().
                           getUnsubcribeCounter();
  /**
   * Both filter sets are read once in the constructor and reused for every message.
   */
  VArray unsubFilters;
  VArray noContextFilters;
  
  public SMSUnsubscribeHandler() {
    Debug.SRV.println("construct an SMS UnsubscribeHandler");
    // Reading the filters and registering the cache happen inside one lock on the filter
    // singleton, so no other code that locks the same object can run between them.
    synchronized(NoContextSmppFilter.getInstance()){
      noContextFilters = NoContextSmppFilter.getInstance().getFilters();
      NoContextSmppFilter.getInstance().registerImmutableCached();
    }
    synchronized(UnsubscribeFilter.getInstance()){
      unsubFilters = UnsubscribeFilter.getInstance().getFilters();
      UnsubscribeFilter.getInstance().registerImmutableCached();
    }
    Debug.SRV.println("End of constructing an SMSUnsubscribeHandler");
  }

  public int handle(SmppReceiverMessage msg, TransactionManager tm) {
      Debug.SRVV.println("SMSUnsubscribeHandler running");
      if (msg.getContext() != null && msg.getContext().isValid()){

        // isApplicable works on the inherited messageFilters field, so it is reassigned before
        // each check. This instance switches between the unsubscribe and no-context filter sets
        // from call to call.
        this.messageFilters = unsubFilters;
        if (this.isApplicable(msg)) {
          Debug.SRV.println("Handled by sms unsubscribe handler. "+msg.getMatchedString());
          counter.incrementValue();
          csubs = new CustSubscription(tm);
          try{
          if(msg.getMatchedString().toLowerCase().indexOf(UNSUBSCRIBE_ALL_KEY) >= 0){
            csubs.unsubscribe(msg.getContextCustomerID());
          } else {
            csubs.unsubscribeByInstance(msg.getContextCustomerID(), msg.getContextInstanceID());
          }
          } catch (SubscriptionMgrException e) {
             new CRMError(ErrorTypes.REPLY_HANDLER_FAILURE,
                  "SMSUnsubscribe handler: Customer: " + msg.getContextCustomerID(),
                  e).escalate();
            // A failed unsubscribe is still stamped HANDLED and returns 3, so the message is
            // archived and redirected like a successful one.
            msg.setHandlerID(getHandlerID());
            msg.setHandleType(getHandleType());
            msg.setHandleCode(ReplyHandlerRow.HANDLED);
            return 3;
          }
          Debug.SRV.println("Handled by Unsubscribe handler: " + msg.getMatchedString());
          // set the id in case archiving attempted.
          msg.setHandlerID(getHandlerID());
          msg.setHandleType(getHandleType());
          msg.setHandleCode(ReplyHandlerRow.HANDLED);
          return 3;
        } else {
          Debug.SRV.println("SMSUnsubscribeHandler -- no match");
        }
      }
      else {
        Debug.SRV.println ("In SMSUnsubscription.handle() " + 
          (msg.getContext() == null ? "MsgContext is null" : "Context is Invalid"));
        
        // Messages with a null or invalid context are matched against the no-context filters
        // instead.
        this.messageFilters = noContextFilters;
        if(this.isApplicable(msg)){
          MatchResult result = msg.getMatchResult();
          Debug.SRVV.println("In SMSUnsubscription.handle(): Handled by SMSUnsubscription handler.");
          // With no match result, no unsubscribe is attempted, but the message is still marked
          // HANDLED below and returns 3.
          if (result != null){
            // group 1 holds the SMS number; a further group names the conversation to unsubscribe from
            try{
              // The group count chooses the action. A count of 2 unsubscribes the SMS number in
              // group 1 from all conversations. A count of 3 also trims group 2 and unsubscribes
              // only that conversation. Any other count just logs the failure.
              if (result.groups() ==2){
                counter.incrementValue();
                csubs = new CustSubscription(tm);
                CustomerRow cust = csubs.unsubscribeBySMSNumber(
                                            result.group(1) /* clean Sms Number */);
                Debug.SRV.println("Handled by SMSUnsubscription handler: "
                                  + msg.getMatchedString() + ", customer has been"
                                  + " unsubscribed from all conversations");
                VArray rcpts = new VArray();
                rcpts.addElement(cust.getEmailAddress());
              } else if (result.groups() == 3) {
                counter.incrementValue();
                csubs = new CustSubscription(tm);
                CustomerRow cust = csubs.unsubscribeBySMSNumber(
                                            result.group(1).trim() /* clean SMS number*/,
                                            result.group(2).trim() 
                                            ); // tag
                Debug.SRV.println("Handled by SMSUnsubscription handler: "
                                      + msg.getMatchedString() + ", customer has been"
                                      + " unsubscribed conversation "+result.group(2).trim());
                VArray rcpts = new VArray();
                rcpts.addElement(cust.getEmailAddress());
              } else {
                Debug.SRV.println("Failed to unsubscribe customer! Reason: Could not find customer/conversation info!"
                                            + msg.toString());
              }
              
            }catch(SubscriptionMgrException e){
              new CRMError(ErrorTypes.REPLY_HANDLER_FAILURE,
                "Context not found handler: ", e).escalate();
              Debug.SRV.println("Failed to unsubscribe customer! " 
                                +"\r\nReason: \r\n"+e.getMessage()
                                            + msg.toString());
              // set the id in case archiving attempted.
              msg.setHandlerID(getHandlerID());
              msg.setHandleType(getHandleType());
              msg.setHandleCode(ReplyHandlerRow.HANDLED);
              return 3;
            }
          }
          //SMSUnsubscription handled, redirect to mailbox for information
          msg.setHandlerID(getHandlerID());
          msg.setHandleType(getHandleType());
          msg.setHandleCode(ReplyHandlerRow.HANDLED);
          return 3;
        }
      }
    // Reached only when no filter matched on either path, leaving the message for later handlers.
    return 1;
    
  }

  public String getInfo() {
    return "SMS Unsubscribe";
  }
}
