/*
 * Collects the log entries produced while sending one email or SMPP message and stores them
 * together once the send result is known. The static initialize methods set the shared producers,
 * logger and counters, so one of them must run before createLogs. createLogs builds a sync entry,
 * a profiling entry when profiling is enabled and an archiver entry when the message is archived,
 * and returns null if any of these cannot be allocated. Callers then set the result and related
 * values and call commit, which stores the sync entry first and stores the other entries only when
 * that succeeded.
 */
package com.soltedex.connect.server.composer;

import com.solritra.common.counter.Counter;
import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.counter.CounterDefinitionConstants;
import com.soltedex.connect.common.db.CustomerQueueRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.profiler.ProfilingEnabled;
import com.soltedex.connect.server.aliaser.AliasedLinkPair;
import com.soltedex.connect.server.archiver.MessageArchiverLogEntry;
import com.soltedex.connect.server.archiver.MessageArchiverLogProducer;
import com.soltedex.connect.server.logger.Logger;
import com.soltedex.connect.server.logger.MsgSenderLogEntry;

import java.util.Date;

public final class MsgSenderLogs extends CRMObject
{
  private static ComposerSyncLogProducer syncLogProducer;
  private static Logger logger;
  private static MessageArchiverLogProducer archiverLogProducer;

  /**
   * Shared by all instances; each initialize call reassigns them, so the counter definitions used
   * depend on the variant called last.
   */
  private static Counter pcDuplicateDelivered;
  private static Counter pcDeliveredButNotProfiled;

  private ComposerSyncLogEntry syncLogEntry;
  private MsgSenderLogEntry logEntry;
  private MessageArchiverLogEntry archiverLogEntry;

  private int msgSendResult = 0;
  private String smppMsgID;
  /**
   * URLs already logged for this message, so a link repeated across prepared contents is recorded
   * once.
   */
  private VArray loggedLinks = new VArray();

  // indicates whether mail is being sent or smpp
  private boolean isEmail = true;

  /**
   * Only fetches the shared producers and logger and does not start them, unlike the no-argument
   * variant; the flag picks the mail sender or the SMPP counter definitions.
   */
  public static synchronized void initialize(boolean mailSender)
  {
    syncLogProducer = ComposerSyncLogProducer.getInstance();
    logger = Logger.getInstance();
    archiverLogProducer = MessageArchiverLogProducer.getInstance();

    if(mailSender)
    {
	pcDuplicateDelivered = new Counter(CounterDefinitionConstants.MS_DUPLICATE_MESSAGES_DELIVERED);
	pcDeliveredButNotProfiled = new Counter(CounterDefinitionConstants.MS_DELIVERED_MESSAGES_NOT_PROFILED);
    }
    else
    {
	pcDuplicateDelivered = new Counter(CounterDefinitionConstants.SMPP_DUPLICATE_MESSAGES_DELIVERED);
	pcDeliveredButNotProfiled = new Counter(CounterDefinitionConstants.SMPP_DELIVERED_MESSAGES_NOT_PROFILED);
    }
  }

  /**
   * Starts the sync log producer, both composer loggers and the archiver producer, and always uses
   * the mail sender counters.
   */
  public static synchronized void initialize()
  {
    syncLogProducer = ComposerSyncLogProducer.getInstance();
    logger = Logger.getInstance();
    archiverLogProducer = MessageArchiverLogProducer.getInstance();

    syncLogProducer.start();
    Logger.startComposerLogging();
    Logger.startSmppComposerLogging();
    archiverLogProducer.start();

    pcDuplicateDelivered = new Counter(CounterDefinitionConstants.MS_DUPLICATE_MESSAGES_DELIVERED);
    pcDeliveredButNotProfiled = new Counter(CounterDefinitionConstants.MS_DELIVERED_MESSAGES_NOT_PROFILED);
  }

  private MsgSenderLogs()
  {
  }

  public static MsgSenderLogs createLogs(MessageProtocol msgProtocolObj)
  {
    MsgSenderLogs msl = new MsgSenderLogs();

    // this need to be determined before we begin putting into the logs
    if (msgProtocolObj instanceof Smpp)
      msl.isEmail = false;

    msl.syncLogEntry = syncLogProducer.createLogEntry(msgProtocolObj);
    if (msl.syncLogEntry == null)
    {
      Debug.ST.println(
        "Unable to allocate storage for composer sync log (email/smpp expired): "
          + msgProtocolObj.toString());
      // A null result means nothing is logged for this message, so the caller has to check for it
      // before using the instance.
      return null;
    }
    if (msgProtocolObj instanceof Smpp)
    {
      // A null send handler class name keeps the entry's default setting; any other name not
      // ending in SmsSenderPlugin marks the entry as using a non-default handler.
      if ((msgProtocolObj.getSendHandlerClassName() != null)
        && !(msgProtocolObj.getSendHandlerClassName().endsWith("SmsSenderPlugin")))
      {
        msl.syncLogEntry.setUsingDefaultSendHandler(false);
      }
    }

    if (ProfilingEnabled.getInstance().getBoolean())
    {
      if (msgProtocolObj instanceof Email)
        msl.logEntry = logger.createComposerLogEntry(msgProtocolObj.getMessageContext());
      else if (msgProtocolObj instanceof Smpp)
        msl.logEntry = logger.createSmppComposerLogEntry(msgProtocolObj.getMessageContext());
      else
        msl.logEntry = logger.createComposerLogEntry(msgProtocolObj.getMessageContext());
      if (msl.logEntry == null)
      {
        Debug.ST.println(
          "Unable to allocate storage for message sender log:"
            + msgProtocolObj.toString());
        return null;
      }
      msl.logEntry.setFromSeedlist(msgProtocolObj.isFromSeedlist());
    }

    // archiverLogEntry stays null for messages that are not archived, and commit and
    // recheckStorageAvailable skip it in that case.
    if (msgProtocolObj.isArchive())
    {
      msl.archiverLogEntry = archiverLogProducer.createLogEntry(msgProtocolObj);
      if (msl.archiverLogEntry == null)
      {
        Debug.ST.println("Unable to allocate storage for archiver log."
            + msgProtocolObj.toString());
        return null;
      }
    }
    else
      msl.archiverLogEntry = null;

    return msl;
  }

  /**
   * Checks each entry in turn and stops at the first that reports no storage; the profiling entry
   * counts only while profiling is enabled and the entry exists.
   */
  public boolean recheckStorageAvailable()
  {
    boolean storageAvailable = syncLogEntry.recheckStorageAvailable();
    if (storageAvailable && profilingLogCreated())
      storageAvailable = logEntry.recheckStorageAvailable();
    if (storageAvailable && archiverLogEntry != null)
      storageAvailable = archiverLogEntry.recheckStorageAvailable();
    return storageAvailable;
  }

  public void setResult(int msgResult)
  {
    msgSendResult = msgResult;
  }

  public void setSmppMsgID(String msgID)
  {
    smppMsgID = msgID;
  }

  public void addPreparedContent(PreparedContent preparedContent)
  {
    if (profilingLogCreated())
    {
      VArray allLinks = preparedContent.getLinks();
      int numLinks = allLinks.size();
      // Walks the links from last to first, so when two links share a URL the ID of the later one
      // is logged. Example: links (A, id 1) then (A, id 2) log only id 2.
      while (numLinks-- > 0)
      {
        AliasedLinkPair linkPair = (AliasedLinkPair) allLinks.elementAt(numLinks);
        if (!loggedLinks.contains(linkPair.getUrl()))
        {
          loggedLinks.addElement(linkPair.getUrl());
          logEntry.addLink(linkPair.getID());
        }
      }
    }
  }

  /**
   * Reads the profiling switch at call time, so turning profiling off after createLogs keeps the
   * profiling entry from receiving links or being stored in commit.
   */
  private boolean profilingLogCreated()
  {
    return (ProfilingEnabled.getInstance().getBoolean()) && (logEntry != null);
  }

  /**
   * archiverLogEntry exists only when the message was archived, so this must be called only for
   * archived messages.
   */
  public void setMessageContent(byte[] content)
  {
    Debug.MSV.println("Archiving raw message content:\r\n" + new String(content));
    archiverLogEntry.setMessageContent(content);
  }

  /**
   * Flags the profiling entry as undelivered for the listed failure results; other results leave
   * it unchanged, and nothing happens when no profiling entry was created.
   */
  private void setUndelivered(int syncResult)
  {
	switch (syncResult)
	{
	  case CustomerQueueRow.NO_DYNAMIC_CONTENT:
	  case CustomerQueueRow.BAD_MERGE_TAG_FIELD:
	  case CustomerQueueRow.DELIVERY_FAILED:
	  case CustomerQueueRow.NON_BOUNCE_FAILURE:
	  case CustomerQueueRow.TLS_CONNECTION_FAILURE:
		 if(logEntry != null)
		   logEntry.setUndelivered(true);

		break;
	}

  }

  public void commit()
  {
    syncLogEntry.setResult(msgSendResult);

    // The switch below uses the result read back from the entry after setting it, not
    // msgSendResult directly.
    int syncLogResult = syncLogEntry.getResult();

    //set the ID if it is smpp message.
    if (!isEmail)
    {
      syncLogEntry.setSmppMsgID(smppMsgID);
    }

    if ((syncLogResult == CustomerQueueRow.MSG_SENT)
      || (syncLogResult == CustomerQueueRow.MSG_PART_SENT)
      || (syncLogResult == CustomerQueueRow.MSG_IN_TRANSIT))
    {
      syncLogEntry.setSentDate(new Date());
    }

    // A false return means the sync record was not stored; for the sent and failure results
    // handled below this is counted in pcDuplicateDelivered.
    boolean syncLogStorageSuccess = syncLogProducer.addLogEntry(syncLogEntry);

    // mark undeliverable results on the profiling log entry
    setUndelivered(syncLogResult);

    switch (syncLogResult)
    {
      case CustomerQueueRow.MSG_SENT :
      case CustomerQueueRow.MSG_PART_SENT :
      case CustomerQueueRow.MSG_IN_TRANSIT :
      case CustomerQueueRow.NO_DYNAMIC_CONTENT :
      case CustomerQueueRow.BAD_MERGE_TAG_FIELD :
      case CustomerQueueRow.DELIVERY_FAILED :
      case CustomerQueueRow.NON_BOUNCE_FAILURE :
      case CustomerQueueRow.TLS_CONNECTION_FAILURE :
      case CustomerQueueRow.DECRYPT_ATTACHMENT_FAILURE :
        if (syncLogStorageSuccess)
        {
          boolean logComitted = false;

          if (profilingLogCreated())
          {
            if (!isEmail)
            {
              logEntry.setSmppMsgID(smppMsgID);
              logComitted = logger.putSmppComposerLog(logEntry);
            }
            else
            {
              logComitted = logger.putLog(logEntry);
            }
            if (!logComitted)
            {
              // Losing the profiling entry does not undo the send; it is only counted and printed.
              pcDeliveredButNotProfiled.incrementValue();
              Debug.ST.println(
                "Error - Composer log storage entry lost, "
                  + "analytic information not saved for reporting: "
                  + logEntry.toString());
            }
          }

          // The archiver entry is stored only when msgSendResult is 1 and the message was marked
          // for archiving in createLogs.
          if ((msgSendResult == 1) && (archiverLogEntry != null))
          {
            if (!isEmail && logEntry != null)
              logEntry.setSmppMsgID(smppMsgID);
            boolean archiverSuccessfullyInitiated = archiverLogProducer.addLogEntry(archiverLogEntry);
            if (!archiverSuccessfullyInitiated)
            {
              Debug.ST.println(
                "Error - Archiver log storage entry lost, "
                  + "message not archived: "
                  + archiverLogEntry.toString());
            }
          }
        }
        else
        {
          pcDuplicateDelivered.incrementValue();
          Debug.ST.println(
            "Error - Composer sync log storage entry lost, "
              + "customer will receive a duplicate message: "
              + syncLogEntry.toString());
        }
        break;

      default :
        // For any other result, a lost sync entry is only printed, not counted.
        if (!syncLogStorageSuccess)
        {
          Debug.ST.println(
            "Composer sync log storage entry lost (for failed mail send result = "
              + msgSendResult
              + "), not an error: "
              + syncLogEntry.toString());
        }
        break;
    }
  }

  /**
   * Forwards to the sync entry, which commit hands to the sync log producer.
   */
  public void setSequenceNumber(int i)
  {
    syncLogEntry.setSequenceNumber(i);
  }

  public void setContentStartPos(int contentStartPos)
  {
    syncLogEntry.setContentStartPos(contentStartPos);
  }

  public void setContentLength(int contentLength)
  {
    syncLogEntry.setContentLength(contentLength);
  }
}
