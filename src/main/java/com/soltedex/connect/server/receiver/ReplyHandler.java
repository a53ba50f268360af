/*
 * Base class for receiver reply handlers covering both email (ReceiverMessage) and SMPP
 * (SmppReceiverMessage) messages. Each handler is configured from a ReplyHandlerRow by init, and
 * process then dispatches the message to the matching abstract handle overload. When handle
 * returns 2 or 3, the message is archived and then redirected. Redirecting sends a
 * SimpleEmailMessage through ReliableEmailAgent, marks the message forwarded and increments a
 * durable counter. The static lookups fetch ReplyHandlerRow sets by message, company, mailbox or
 * scope and pass them to setupHandlers. setupHandlers builds each handler by class name and calls
 * init on it.
 */
package com.soltedex.connect.server.receiver;

import com.solritra.common.counter.DurableCounter;
import com.solritra.common.lib.Parser;
import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.InstanceQueueTable;
import com.soltedex.connect.common.db.MessageRow;
import com.soltedex.connect.common.db.ReplyHandlerRow;
import com.soltedex.connect.common.db.ReplyHandlerTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.KcFile;
import com.soltedex.connect.common.lib.SimpleEmailMessage;
import com.soltedex.connect.server.service.ReliableEmailAgent;

import java.io.File;

/**
 * The ReplyHandler is an abstract base class that is to handle receiver
 * messages according to specific rules.
 */
public abstract class ReplyHandler extends com.solritra.common.receiver.ReplyHandler {

  /**
   * Durable counters, one for email redirects (redirectEmail) and one for SMPP redirects
   * (redirectSMS), shared through the receiver counter singletons.
   */
  DurableCounter redirectCounter = ReceiverCounters.getInstance().getRedirectCounter();
  //smpp counter
  DurableCounter smppRedirectCounter = SmppReceiverCounters.getInstance().getRedirectCounter();
  
  // parameters
  private boolean forwardFlag = false;
  /**
   * Stays null unless init finds a non-empty address list. isForwardingEnabled needs both this
   * list and forwardFlag, so setForwarding(true) alone does not turn forwarding on.
   */
  private VArray forwardAddresses = null;
  private boolean archiveFlag = false;
  /**
   * Assigned only when archiving is requested in setArchiving; it is the target of every archive
   * call.
   */
  private File archiveDir; // cache the archive directory
  /**
   * Any value above zero counts as an enabled event (see isEventEnabled); zero or negative means
   * none.
   */
  private long eventID = 0;
  private long scope = 0;
  /**
   * Stays -1 until init or setCompanyID assigns a row value.
   */
  private long companyID = -1;


  private ReplyHandler[] globalHandlers = null;
  private String forwardingComment = "";

  public boolean isForwardingEnabled() { return  forwardFlag
                                          && forwardAddresses != null; }
  public VArray getForwardingAddresses() { return forwardAddresses; }
  public void setForwarding(boolean enableDisable){ forwardFlag=enableDisable; }

  public boolean isArchivingEnabled() { return  archiveFlag; }
  /**
   * When archiving is requested, the trimmed directory is passed to KcFile.createArchiveDir.
   * archiveFlag is then cleared if no directory came back, so archive() returns early instead of
   * writing to a null directory.
   */
  public void setArchiving(boolean ind, String dir) {
    archiveFlag = ind;
    if (archiveFlag) {
      if (dir!=null)
        dir = dir.trim();
      archiveDir = KcFile.createArchiveDir(dir);
      archiveFlag = (archiveDir != null);
    }
  }

  public File getArchiveDir() {
    return archiveDir;
  }

  public boolean isEventEnabled() { return eventID > 0; }
  public long getEventID() { return eventID; }
  public void   setEventID(long id) { eventID = id; }

  public long getCompanyID() { return companyID; }
  public void   setCompanyID(long id) { companyID = id; }

  public long getScope() { return scope; }
  public void   setScope(long s) { scope=s; }

  public void setForwardingComment(String comment) { forwardingComment = comment; }
  public String getForwardingComment() { return forwardingComment; }

  /**
   * Copies the row's configuration into this handler. It must run before process, because
   * forwarding, archiving and event settings all come from it. setupHandlers calls it immediately
   * after instantiation, so it overrides any ID or type a subclass constructor set.
   */
  public void init(ReplyHandlerRow handlerRow) {
    setHandlerID(handlerRow.getID());
    setDescription(handlerRow.getDescription());
    scope = handlerRow.getScope();
    companyID = handlerRow.getCompanyID();
    forwardFlag = handlerRow.isForwarded();
    String fAddrList = handlerRow.getForwardAddresses();
    // A null or empty list leaves forwardAddresses untouched, so forwarding stays off even if the
    // row is flagged forwarded. A list such as "a@x,b@y" becomes two tokens.
    if ((fAddrList != null) &&(! fAddrList.equals(""))) {
      forwardAddresses = Parser.getTokenList(fAddrList, ',');
    }
    
    // Goes through setArchiving rather than assigning the fields, so the directory is created and
    // the flag is dropped when creation fails.
    setArchiving(handlerRow.isArchived(), handlerRow.getArchiveDir());
    
    eventID = handlerRow.getEventID();

    setHandleOrder(handlerRow.getHandleOrder());
    setHandleType(handlerRow.getHandleType());
  }


  public static final String SMS_CUSTOMER_INITIATED = "Customer initiated SMS request";
  public static final String SMS_UNSUBSCRIBE_REQUEST = "Customer initiated SMS unsubscribe request";
  public static final String SMS_REDIRECTING_SUBJECT = "Redirected SMS request";
  public static final String SMS_REDIRECTING_BOUNCE = "Redirected undelivered SMS request";
  
  
  
  /**
   * Writes the message text into archiveDir. The message's archived flag records whether
   * KcFile.archive returned a file name.
   */
  public void archive(ReceiverMsgInterface msg) {
    if (! isArchivingEnabled()) {
      return;
    }
    
    Debug.MRV.println("archiving in replyHandlerId "+getHandlerID());
    String archiveFile = KcFile.archive(msg.toString(), archiveDir);
    msg.setArchived(archiveFile != null);
  }


  /**
   * Dispatches on runtime type: anything that is not a ReceiverMessage is cast to
   * SmppReceiverMessage.
   */
  public void redirect(ReceiverMsgInterface msg){
    if (msg instanceof ReceiverMessage)
      redirectEmail((ReceiverMessage)msg);
    else
      redirectSMS((SmppReceiverMessage)msg);
  }


  /**
   * Subclasses return a handle code. process archives and redirects on 2 or 3 and passes any other
   * value back unchanged.
   */
  protected abstract int handle(ReceiverMessage msg, TransactionManager tm);

  protected abstract int handle(SmppReceiverMessage msg, TransactionManager tm);



  // handle codes 2 and 3 cause the message to be archived and redirected
  protected int process(ReceiverMsgInterface msg, TransactionManager tm){
    int res = 1;
    if (msg instanceof ReceiverMessage){
    res = handle((ReceiverMessage)msg, tm);
    }
    else 
      res = handle((SmppReceiverMessage)msg, tm);
    // Archiving runs before redirecting, and each step checks its own enable flag. For example, a
    // handler returning 3 with only forwarding enabled gets redirected but not archived, while a
    // handler returning 1 leaves the message untouched.
    if (res == 3 || res == 2){
      archive(msg);
      redirect(msg);
    }
    return res;
  }

  private void redirectEmail(ReceiverMessage msg){
    if (!isForwardingEnabled())
      return;
    SimpleEmailMessage message = new SimpleEmailMessage(msg);
    InstanceQueueRow iRow = (InstanceQueueRow)
      InstanceQueueTable.getInstance().getRow(msg.getContextInstanceID());
    // The handler's own address list is the default. If the message's instance row exists and its
    // conversation has forward addresses, that list replaces the default entirely. For example,
    // handler "ops@x" with conversation "a@y,b@y" sends only to a@y and b@y.
    VArray redirectRecipients = forwardAddresses;
    if(iRow != null) {
      String addresses = iRow.getInteraction().getCampaign().getConversation()
        .getForwardAddresses();
      if(addresses != null) {
        redirectRecipients = Parser.getTokenList(addresses, ',');
      }
    }
    
    message.setRedirectRecipients(redirectRecipients);

    Debug.MRV.println("Redirecting: " + msg.getMessageContext());
    Debug.MRVV.println("Redirecting: " + message);

    // A failed send is escalated as critical, but execution continues: the message is still marked
    // forwarded and the counter is still incremented.
    if (! ReliableEmailAgent.getInstance().send(message))
      new CRMError(ErrorTypes.FORWARD_STORAGE_FAILURE,
      "ReplyHandler.forward: can't create storage for forwarded mails. ").
      escalateCritical();

    msg.setForwarded(true);
    redirectCounter.incrementValue();
  }

  private void redirectSMS(SmppReceiverMessage msg){
    if (!isForwardingEnabled())
      return;
    // SMS messages have no email to copy, so an empty SimpleEmailMessage is built and its
    // recipients, subject and body are filled in here.
    SimpleEmailMessage message = new SimpleEmailMessage();
    InstanceQueueRow iRow = (InstanceQueueRow)
      InstanceQueueTable.getInstance().getRow(msg.getContextInstanceID());
    VArray redirectRecipients = forwardAddresses;
    if(iRow != null) {
      String addresses = iRow.getInteraction().getCampaign().getConversation()
        .getForwardAddresses();
      if(addresses != null) {
        redirectRecipients = Parser.getTokenList(addresses, ',');
      }
    }
    message.setRecipients(redirectRecipients);
    // default subject, replaced below depending on context and handler
    message.setSubject(SMS_CUSTOMER_INITIATED);
    StringBuffer body = new StringBuffer();
    body.append("Customer Data:").append(Util.newLine);
    // Subject choice depends on context and handler. With a valid context, the persistent bounce
    // handler uses the bounce subject and any other handler uses the redirect subject. Without
    // one, only the unsubscribe handler changes the subject; every other handler keeps
    // SMS_CUSTOMER_INITIATED.
    if (msg.getContext() != null && msg.getContext().isValid()){
      // smsinbound email bounced redirect with specific subject (handler 10 is the persistent bounce handler)
      if(getHandlerID() == ReplyHandlerRow.SMS_PERSISTENT_BOUNCE_HANDLER_ID)
        message.setSubject(SMS_REDIRECTING_BOUNCE);
      else 
        message.setSubject(SMS_REDIRECTING_SUBJECT);
      // customer by id
    CustomerRow row =
              CustomerTable.getInstance().getCustomerByID(msg.getContext().getCustomerId());
      // Customer lines are written only when the customer row is found. The last name appears only
      // alongside a first name, so first name "Ann" with a null last name gives "    Name:Ann".
      if (row != null){
        if (row.getFirstName() != null){
          body.append ("    Name:");
          body.append(row.getFirstName());
        
          if (row.getLastName() != null){
            body.append(" ").append(row.getLastName());
          }
          body.append(Util.newLine);
        }
        body.append("    Email Address:");
        body.append(row.getEmailAddress()).append(Util.newLine);
      }
    }
    else if (getHandlerID() == ReplyHandlerRow.SMS_UNSUBSCRIBE_HANDLER_ID){
      // subject for NoContextSMS handled by the unsubscribe handler
      message.setSubject(SMS_UNSUBSCRIBE_REQUEST);
    }
    // The SMS numbers and request text are appended whether or not a context was found, so every
    // redirected SMS carries them.
    body.append("    From SMS Number:");
    body.append(msg.getSmppRequest().getSource().getAddress()).append(Util.newLine);
    body.append("    To SMS Number:");
    body.append(msg.getSmppRequest().getDestination().getAddress()).append(Util.newLine);
   
    body.append(Util.newLine);
    body.append("Request:").append(Util.newLine);
    body.append(msg.getSmppRequest().getMessageText());
    message.setBody(body.toString());
    Debug.SRV.println("Redirecting: " + msg.getMessageContext());
    Debug.SRVV.println("Redirecting: " + message);

    if (! ReliableEmailAgent.getInstance().send(message))
      new CRMError(ErrorTypes.FORWARD_STORAGE_FAILURE,
      "ReplyHandler.forward: can't create storage for forwarded mails. ").
      escalateCritical();

    msg.setForwarded(true);
    smppRedirectCounter.incrementValue(); 
  }
  public String getInfo() { return this.getClass().getName(); }


  /**
   * Follows instance row, then its message, then that message's handler, logging and returning
   * null at the first missing link. The single handler row is wrapped in a list, so the result is
   * null or holds at most one handler.
   */
  protected static VArray getMessageHandlers(long instanceID) {

    InstanceQueueRow instance = (InstanceQueueRow)
      InstanceQueueTable.getInstance().getRow(instanceID,true);
    if(instance == null) {
      Debug.MRVV.println("No Instance found for instance_id=" + instanceID);
      return null;
    }
    MessageRow message = instance.getMessage();
    if(message==null) {
      Debug.MRVV.println("No Message found for instance_id=" +
                         instanceID + " and message_id=" + instance.getMessageID());
      return null;
    }
    ReplyHandlerRow bodyHandler=message.getHandler();
    if(bodyHandler==null) {
      Debug.MRVV.println("No Message Handler found for message_id=" + message.getID());
      return null;
    }

    VArray handlerSet = new VArray();
    handlerSet.addElement(bodyHandler);

    return setupHandlers(handlerSet);
  }

  /**
   * Requires the instance's message, its campaign and the campaign's conversation before querying
   * handler rows by message with scope value 4 and the applicableTo filter.
   */
  protected static VArray getCompanyHandlers(long instanceID, int applicableTo) {
    InstanceQueueRow instance = (InstanceQueueRow)
      InstanceQueueTable.getInstance().getRow(instanceID,true);
    if (instance == null)	 return null;

    MessageRow message = instance.getMessage();
    String errMsg = "";
    // The else-if chain reports only the first missing link. For example, with no campaign the
    // conversation is never checked.
    if(message == null)	  errMsg += "No Message found for";
    else if(message.getCampaign()==null)	errMsg += "No campaign found for";
    else if(message.getCampaign().getConversation()==null) errMsg += "No conversation found for campaign_id " + message.getCampaign().getID();
    if(errMsg.length() > 0) {
      Debug.MRVV.println(errMsg + " instance_id = " + instanceID + " and message_id=" + instance.getMessageID());
      return null;
    }

    VArray handlerSet = ReplyHandlerTable.getInstance().getRowsByScope(message,
			4, applicableTo);

    return setupHandlers(handlerSet);
  }


  /**
   * Handler rows configured for one mailbox, instantiated in the order the table returns them.
   */
  protected static VArray getMailboxHandlers(long mailboxID) {
    VArray handlerSet = ReplyHandlerTable.getInstance().getMailboxReplyHandlerRows(mailboxID);
    return setupHandlers(handlerSet);
  }

  /**
   * Passes the fixed scope value 2 to the shared scope lookup.
   */
  protected static VArray getGlobalHandlers(int applicableTo) {
    return getHandlersByScope(2, applicableTo);
  }

  /**
   * Passes the fixed scope value 1 to the shared scope lookup.
   */
  protected static VArray getInitialHandlers(int applicableTo) {
    return getHandlersByScope(1, applicableTo);
  }


  protected static VArray getHandlersByScope(int scope, int applicableTo){
    VArray handlerSet = ReplyHandlerTable.getInstance().getRowsByScope(scope, applicableTo);
    return setupHandlers(handlerSet);
  }

  /**
   * Given a VArray of ReplyHandlerRow objects fetched from the
   * ReplyHandlerTable, instantiate the handlers in order.
   * @param handlerSet The ReplyHandlerRow objects
   * @return A VArray of reply handler objects, or null if the set is empty
   */
  protected static VArray setupHandlers(VArray handlerSet) {
    // An empty input returns null. A non-empty input whose classes all fail to load returns an
    // empty VArray instead, so callers see two different "no handler" results.
    if(handlerSet.isEmpty())
      return null;

    VArray temp = new VArray();
    for (int i=0; i<handlerSet.size(); i++) {
      ReplyHandlerRow handlerRow = (ReplyHandlerRow)(handlerSet.elementAt(i));
      String handlerClass = handlerRow.getClassName();
      ReplyHandler handler;
      try {
        // The class needs a public no-argument constructor and must extend ReplyHandler. Any
        // exception, including the ClassCastException from the cast inside the try, is escalated
        // and that row is skipped.
        handler = (ReplyHandler) Class.forName(handlerClass).newInstance();
      } catch (Exception ex) {
        // Rows with MESSAGE scope are reported under a different error type from all other scopes.
        if(handlerRow.getScope() == ReplyHandlerRow.MESSAGE) {
          new CRMError(ErrorTypes.HANDLER_CLASS_FAILURE,
                       "handler=" + handlerRow.getName() + ", class=" + handlerClass, ex).escalate();
        } else {
          new CRMError(ErrorTypes.REPLY_HANDLER_CLASS_FAILURE,
                       "handler=" + handlerRow.getName() + ", class=" + handlerClass, ex).escalate();
        }
        continue;
      }

      handler.init(handlerRow);
      temp.addElement(handler);
    }

    return temp;
  }
  
}
