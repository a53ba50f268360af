/*
 * Records the outcome of one message send for the composer's sync log, bound to the
 * AutoSyncedProducer that stores it. ComposerSyncLogProducer creates each entry with the message
 * context and send attempt; callers then set the result, sent date, sequence number and content
 * position and length. getResult turns the stored send code into the code reported to the log,
 * judging retries against the MaximumSendAttempts parameter.
 */
package com.soltedex.connect.server.composer;

import com.soltedex.connect.common.db.CustomerQueueRow;
import com.soltedex.connect.common.sysparam.cm.MaximumSendAttempts;
import com.soltedex.connect.server.logger.MessageLogEntry;
import com.soltedex.connect.server.storage.AutoSyncedProducer;

import java.util.Date;

public class ComposerSyncLogEntry extends MessageLogEntry
{
  static final long serialVersionUID = -4473275863144453943L;
  private int msgSendResult = 0;
  private int sendAttempt = 0;
  private Date sentDate = null;
  private int sequenceNumber = 0;
  private int contentStartPos=0;
  private int contentLength = 0;

   /**
    * Package-private; the producer passes in the storage producer that later receives this entry.
    */
   ComposerSyncLogEntry(AutoSyncedProducer producer)
  {
    setAutoSyncedProducer (producer);
  }

  /**
   * Attempted sends at the attempt limit become DELIVERY_FAILED; unattempted ones become
   * NON_BOUNCE_FAILURE at the limit and 2 below it; quiet-period, API-limit and temporary-failure
   * rejections also give 2; any other code, including an attempted send below the limit, is
   * returned unchanged.
   */
  public int getResult()
  {
      // map internal message codes to log entry return codes    
      if (msgSendResult == CustomerQueueRow.MSG_ATTEMPTED && hasReachedMaxAttempts())
          return CustomerQueueRow.DELIVERY_FAILED;
      else if (msgSendResult == CustomerQueueRow.MSG_NOT_ATTEMPTED)
          if (hasReachedMaxAttempts())
              return CustomerQueueRow.NON_BOUNCE_FAILURE;
        else
            return 2;
      else if (msgSendResult == CustomerQueueRow.MSG_NOT_ATTEMPTED_REASON_QUIET_PERIOD || msgSendResult == CustomerQueueRow.MSG_REJECTED_REASON_API_LIMITS ||
               msgSendResult == CustomerQueueRow.MSG_REJECTED_REASON_TEMP_FAILURE)
          return 2;
      else
          return msgSendResult;
  }

  /**
   * Stores the raw send code; the mapping is applied only when getResult is read.
   */
  public void setResult(int result)
  {  
      msgSendResult = result;
  }

  public int getSendAttempt()
  {
    return sendAttempt;
  }

     void setSendAttempt(int attempt)
  {
    sendAttempt = attempt;
  }

  public boolean isBounce()
  {
     // 104: final bounce after the last send attempt
     return (getResult() == CustomerQueueRow.DELIVERY_FAILED);
  }

  /**
   * The limit is one below the parameter, read on each call: with a maximum of 5, sendAttempt 4 or
   * higher counts as reached and 3 does not.
   */
  private boolean hasReachedMaxAttempts()
  {
    return (getSendAttempt() >= (MaximumSendAttempts.getInstance().getValueNoCache() - 1));
  }

  public void setSentDate(Date date)
  {
    sentDate = date;
  }

  public Date getSentDate()
  {
    return sentDate;
  }
  /**
   * Shows only the message context, not the result or attempt fields.
   */
  public String toString()
  {
    return "ComposerSyncLogEntry { " + getMessageContext() + " }";
  }
  public int getSequenceNumber()
  {
	  return sequenceNumber;
  }
  public void setSequenceNumber(int sequenceNumber)
  {
	  this.sequenceNumber = sequenceNumber;
  }
  public int getContentStartPos()
  {
      return contentStartPos;
  }
  public void setContentStartPos(int contentStartPos)
  {
      this.contentStartPos = contentStartPos;
  }
  public int getContentLength()
  {
      return contentLength;
  }
  public void setContentLength(int contentLength)
  {
      this.contentLength = contentLength;
  }
}
