/*
 * Applies composer sync log storage blocks to the database, keeps instance queue rows synced, and
 * purges attachment files for delivered messages. startup creates one instance, and that instance
 * runs two background threads. ConsumerDaemon alternates between two jobs. It syncs all syncable
 * instances at most once per half the configured sync interval. It then takes the next storage,
 * applies each log entry to customer queue rows, bounce events and counters in one transaction,
 * and archives the storage. Processed entries push their event queue IDs onto a shared blocking
 * queue, which AttachmentPurgerDaemon drains in batches to delete files and mark attachment rows.
 * An instance attempt is synced only after no unprocessed storage for it remains.
 */
package com.soltedex.connect.server.cm;

import com.solritra.common.counter.DurableCounter;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.counter.CounterDefinitionConstants;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CustSubscriptionRow;
import com.soltedex.connect.common.db.CustSubscriptionTable;
import com.soltedex.connect.common.db.CustomerQueueRow;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.EventQueueAttachmentRow;
import com.soltedex.connect.common.db.EventQueueAttachmentTable;
import com.soltedex.connect.common.db.EventQueueRow;
import com.soltedex.connect.common.db.EventQueueTable;
import com.soltedex.connect.common.db.InstanceLogRow;
import com.soltedex.connect.common.db.InstanceLogTable;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.InstanceQueueTable;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.db.QuietPeriodTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.InstanceAttempt;
import com.soltedex.connect.common.lib.LongDictionary;
import com.soltedex.connect.common.net.xml.event.KcFilePersistor;
import com.soltedex.connect.common.subscriptions.CustBounce;
import com.soltedex.connect.common.sysparam.cm.InstanceSyncIntervalSeconds;
import com.soltedex.connect.common.sysparam.eventloader.AttachmentStorageFolder;
import com.soltedex.connect.common.sysparam.storage.ComposerSyncLogMaxAgeArchived;
import com.soltedex.connect.common.sysparam.storage.ComposerSyncLogMaxArchived;
import com.soltedex.connect.server.composer.ComposerSyncLogEntry;
import com.soltedex.connect.server.lib.CRMThread;
import com.soltedex.connect.server.logger.LogStorageBlock;
import com.soltedex.connect.server.storage.ConsumerStorageManager;
import com.soltedex.connect.server.storage.Storage;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

final class ComposerSyncLogConsumer extends ConsumerStorageManager
{
	/**
	 * Set once by startup while holding the class lock; later calls to startup find it non-null
	 * and do nothing.
	 */
	private static ComposerSyncLogConsumer instance = null; //Singleton

	/**
	 * Created with the object but started only in start, after the base class has been started.
	 */
	private ConsumerDaemon thread = new ConsumerDaemon();
	/**
	 * Built in start, not at field initialisation, because it must receive eventQueueKeys, which
	 * startup assigns only after the constructor returns.
	 */
	private AttachmentPurgerDaemon purgeThread;
	/**
	 * Counts bounced email entries; processBlock increments it only for entries where isBounce()
	 * and isEmail() both hold.
	 */
	private static DurableCounter pcEmail = new DurableCounter( CounterDefinitionConstants.CM_EMAILS_UNDELIVERABLE);
	/**
	 * Counts every bounced entry that is not email.
	 */
	private static DurableCounter pcSMS = new DurableCounter( CounterDefinitionConstants.CM_SMS_UNDELIVERABLE);
	/**
	 * Unbounded hand-off from the consumer thread to the purger thread. registerForPurge checks
	 * contains before offering, so an ID already waiting is not queued twice.
	 */
	private BlockingQueue<Long> eventQueueKeys;

	/**
	 * The queue must be assigned before start runs, because start passes it to the purger daemon.
	 */
	static synchronized void startup()
	{
		if (instance == null)
		{
			instance = new ComposerSyncLogConsumer();
			instance.eventQueueKeys = new LinkedBlockingQueue<Long>();
			instance.start();
		}
	}

	private ComposerSyncLogConsumer()
	{
		super("ComposerSyncLogs");
	}

	public void start()
	{
		purgeThread = new AttachmentPurgerDaemon(eventQueueKeys);
		
		super.start();		
		thread.start();
		purgeThread.start();
	}

	/**
	 * Returns false once the instance attempt parsed from the filename has been synced, so logs
	 * that arrive for an expired attempt get no new storage.
	 */
	protected synchronized boolean allowCreateStorage(String filename)
	{
		InstanceAttempt ia = new InstanceAttempt(filename);

		return !ia.hasBeenSynced();
	}

	/**
	 * True while storage named after this attempt is still waiting; that attempt must not yet be
	 * synced, which the assertion checks.
	 */
	private boolean hasUnprocessedStorage(InstanceAttempt ia)
	{
		boolean hasUnprocessed = hasUnprocessedStorageMatching(ia.toString());
		if (hasUnprocessed)
		{
			Debug.kcassert(!ia.hasBeenSynced(), ia.toString());
		}
		return hasUnprocessed;
	}

	/**
	 * Re-reads both archive limits from system parameters on every call, so changes to them apply
	 * to the next archived block without a restart.
	 */
	private synchronized void archive(Storage storage, InstanceAttempt ia)
	{
		setMaxArchived(ComposerSyncLogMaxArchived.getInstance().getInt());
		setMaxAgeArchived(ComposerSyncLogMaxAgeArchived.getInstance().getMillis());

		archiveStorage(storage);

		Debug.kcassert(!ia.hasBeenSynced(), ia.toString());
	}

	/**
	 * Picks the attempt whose logs must be consumed first. For a recyclable row it is the one
	 * after the last synced attempt: last synced 3 gives attempt 4, whatever the execution attempt
	 * is. Otherwise it is the current execution attempt. Returns false without touching the
	 * database while that attempt still has unprocessed storage.
	 */
	private synchronized boolean trySync(InstanceQueueRow iqr)
	{
		int attempt;
		if (iqr.isRecyclable())
		{
			attempt = iqr.getLastSyncedExecutionAttempt() + 1;
		}
		else
		{
			attempt = iqr.getExecutionAttempt();
		}
		
		InstanceAttempt ia = new InstanceAttempt(iqr.getID(), attempt);
		Debug.kcassert(!ia.hasBeenSynced());		
		Debug.CMV.println("Trying to sync instance (attempt="+attempt+") - "+iqr.getBrief()+" ("+iqr.toStringRecyclableDebug()+")");

		if (hasUnprocessedStorage(ia))
		{
			return false;
		}

		// Retries without limit, 5 seconds apart, until the commit succeeds, so a database that
		// stays down keeps this thread here; the instance is only counted once sync returns true.
		int lastSyncedAttempt = iqr.getLastSyncedExecutionAttempt();
		// sync changes both counters in memory before it commits. Restoring these snapshots after
		// a failed commit makes every retry start from the same base, instead of adding one more
		// per failure.
		int executionAttempt = iqr.getExecutionAttempt();
		while (!sync(iqr, ia))
		{
			Debug.CM.println("Instance Sync DB failure -- retrying");
			iqr.setLastSyncedExecutionAttempt(lastSyncedAttempt);
			iqr.setExecutionAttempt(executionAttempt);
			Util.sleepMs(5000);
		}

		return true;
	}

	/**
	 * The Timestamp is built from the calendar's epoch milliseconds, which equal date.getTime(),
	 * so the instant stored is the same for any tz; date must not be null.
	 */
	private Timestamp dateToTimeZone(Date date, TimeZone tz) {
		Timestamp dateValue = null;
		Calendar newDate = new GregorianCalendar(tz);
		newDate.setTimeInMillis((date).getTime());
		dateValue = new Timestamp(newDate.getTimeInMillis());
		return dateValue;
	}   
	
	/**
	 * Incremented inside sync before the commit, so a sync whose commit returns false and is
	 * retried is counted on every try.
	 */
	private int countInstancesSynced = 0;
	
	/**
	 * Writes the row's new counters, sets its next due date to now and, for non-recyclable rows,
	 * stamps the end date of the attempt's sync log row, all in one transaction, and returns the
	 * commit result. A recyclable row advances only its last synced attempt. Any other row
	 * advances its execution attempt and is set back to EXECUTABLE.
	 */
	private boolean sync(InstanceQueueRow iqr, InstanceAttempt ia)
	{
		TransactionManager tm = Database.getDB().getTransactionManager();

		if (iqr.isRecyclable())
		{
			Debug.CMV.println("Syncing recyclable instance - "+iqr.getBrief()+"("+iqr.toStringRecyclableDebug()+")");
			iqr.setLastSyncedExecutionAttempt(iqr.getLastSyncedExecutionAttempt()+1);
			// The last synced attempt may never pass the current execution attempt; for example, 5
			// executed and 5 synced is valid, but 6 synced is not.
			Debug.kcassert(iqr.getExecutionAttempt() >= iqr.getLastSyncedExecutionAttempt(),
					"Current execution attempt ("+iqr.getExecutionAttempt()+") not equal or larger than last synced attempt ("+iqr.getLastSyncedExecutionAttempt()+") "+iqr.getBrief());				
		}
		else
		{
			iqr.setExecutionAttempt(iqr.getExecutionAttempt() + 1);
			iqr.setStatus(InstanceQueueRow.EXECUTABLE);
		}
		
		iqr.setNextDueDate(CRMTime.getCurrentDate());
		iqr.update(tm);

		if (!iqr.isRecyclable())
		{
			InstanceLogRow ilr = InstanceLogTable.getInstance().getCreateSyncLogRow(ia);
			ilr.setEndDate(CRMTime.getCurrentDate());
			ilr.update(tm);
		}

		countInstancesSynced++;
		Debug.CM.println("Instance SYNCED: " + iqr.getBrief()+(iqr.isRecyclable()?" (Synced attempt="+iqr.getLastSyncedExecutionAttempt()+", cea="+iqr.getExecutionAttempt()+")":""));
		Debug.CMD.updateNameValue("Instances Synced", countInstancesSynced);

		try
		{
			return tm.commit();
		}
		finally
		{
			// Runs after commit whether commit returns or throws, so each sync releases its
			// transaction manager.
			tm.close();
		}
	}

	class ConsumerDaemon extends CRMThread
	{
		ConsumerDaemon()
		{ 
			super(true); 
		}

		public void updateStatus(String szStatus) { Debug.CMD.updateNameValue("Instance Syncer", szStatus); }

		/**
		 * Never returns. msLastSync starts at 0, so the first pass always syncs. With a 60-second
		 * interval, later syncs run once more than 30 seconds have passed since the last one.
		 */
		public void execute()
		{
			setPriority(Thread.MAX_PRIORITY);
			updateCurrentService("Instance Syncer");
			long msLastSync = 0;
			while (true)
			{
				// Read on every pass, so a changed interval takes effect without restarting the
				// thread.
				long msDiff = InstanceSyncIntervalSeconds.getInstance().getMillis() / 2;
				if ( (CRMTime.getCurrentMillis() - msLastSync) > msDiff)
				{
					syncAllInstances();
					msLastSync = CRMTime.getCurrentMillis();
				}

				updateStatus("Waiting for blocks");
				Storage storage = fetchNextStorage();

				if (storage == null)
				{
					// With no storage ready, waits 5 seconds before checking again for both
					// instance syncs and new blocks.
					Util.sleepMs(5000);
				}
				else
				{
					InstanceAttempt ia = new InstanceAttempt(storage.getFilename());
					LogStorageBlock block = new LogStorageBlock(storage);
					Debug.kcassert(!block.isProcessed());

					updateStatus("Processing block: " + block.getBlockName());

					if (ia.hasBeenSynced())
					{
						Debug.kcassert(false, "BAD: Received storage for expired instance attempt " + ia);
					}

					int emailsSynced;
					
					// processBlock returns -1 when the block fails or its commit does not succeed.
					// The same block is retried every 5 seconds, so it is archived only after a
					// successful commit.
					while ( (emailsSynced = processBlock(block, ia)) < 0 )
					{
						updateStatus("Process block failed");
						Util.sleepMs(5000);
					}
					
					addEmailsSynced(emailsSynced);

					updateStatus("Archiving block: " + block.getBlockName());

					archive(storage, ia);
					clearTargetObject();
				}
			}
		}

		/**
		 * Rows inside a quiet period are skipped and are not counted as synced. The progress index
		 * is zero-based, so the first of 12 rows shows as (0/12). trySync returns false for rows
		 * whose logs are still pending, and those rows are picked up on a later pass.
		 */
		private void syncAllInstances()
		{
			updateStatus("Sync all instances: Scanning instance_queue");

			VArray vInst = InstanceQueueTable.getInstance().getSyncable();
			int cInstances = vInst.size();
			if (cInstances == 0)
			{
				Debug.CM.println("** Instance Sync: No instances to sync");
				return;
			}

			updateStatus("Sync " + cInstances + " instances");
			Debug.CM.println("** Instance Sync: trying to sync " + cInstances + " instances");

			int cInstancesSynced = 0;
			for (int i = 0; i < vInst.size(); i++)
			{
				InstanceQueueRow iqr = (InstanceQueueRow) vInst.elementAt(i);
				
				if (isInstanceInQuietPeriods(iqr))
				{
					continue;
				}
				String instanceXofY = "("+i+"/"+cInstances+")";

				updateStatus("Sync " + cInstances + " instances: Instance ID " + iqr.getID() + " "+instanceXofY);

				if (trySync(iqr)) cInstancesSynced++;
			}
			clearTargetObject();

			Debug.CM.println("** Instance Sync: " + cInstancesSynced + " of "+cInstances+" instances synced; ");
						
		}
		
		/**
		 * True when the current date falls in any quiet period returned for this instance.
		 */
		private boolean isInstanceInQuietPeriods(InstanceQueueRow iqr)
		{
			VArray quietPeriodRows = QuietPeriodTable.getInstance().getQuietPeriodRowsForInstance(iqr);
			if (Campaign.isDateInQuietPeriods(CRMTime.getCurrentDate(), quietPeriodRows))
			{
				return true;
			}
			return false;
		}

		private int countEmailsSynced = 0;

		private void addEmailsSynced(int emailsSynced)
		{
			countEmailsSynced += emailsSynced;

			Debug.CMD.updateNameValue("Emails Synced", countEmailsSynced);
		}

		/**
		 * Applies every entry of the block in one transaction and returns the number of entries
		 * read if the commit succeeds, otherwise -1. Non-event sent entries and partly sent
		 * entries go through the batch updater. Attempted entries become not-sent with a backoff,
		 * and in-transit entries stay in transit with a backoff. All other results, including
		 * event-based sent entries, are written row by row, with bounce handling, SMPP message ID
		 * rows and purge registration.
		 */
		private int processBlock(LogStorageBlock block, InstanceAttempt ia)
		{
			TransactionManager tm = Database.getDB().getTransactionManager();

			CMBatchUpdater cmSentUpdater= new CMBatchUpdater(tm);
			int result = -1; // assume fail

			try
			{
				int entries = 0;

				int successCount = 0;

				ComposerSyncLogEntry entry;

				// Stops reading at the first error the transaction records, for example one raised
				// through handleException in updateCustQueue.
				while ( ( (entry = (ComposerSyncLogEntry) block.getNextEntry()) != null)&& !tm.hasError())
				{
					entries++;
					if (entry.getResult() == CustomerQueueRow.MSG_SENT)
					{
						++successCount;
						// Non-event-based sent entries are written only through the batch updater
						// and skip the rest of the loop body.
						if (!entry.isEventBased())
						{
							try
							{
								cmSentUpdater.update(entry);
							}
							catch (SQLException e)
							{
								Debug.CM.println(" Caught an exception when updating CQ" + Util.getStackTrace(e));
								tm.handleException(e);
								return -1;
							}
							continue;
						}
						else if (entry.isEmail())
						{
							// Event-based sent emails are queued here and then reach the final
							// else branch, which calls registerForPurge again; the contains check
							// keeps the ID queued only once.
							registerForPurge(entry);
						}
					}

					if (entry.getResult() == CustomerQueueRow.MSG_ATTEMPTED)
					{
						// The attempt counter is stored as the entry's attempt plus one, and the
						// next send date comes from the backoff for the entry's current attempt.
						updateCustQueue(tm, CustomerQueueRow.MSG_NOT_SENT, entry);
						continue;
					}
					else if (entry.getResult() == CustomerQueueRow.MSG_IN_TRANSIT)
					{
						updateCustQueue(tm, CustomerQueueRow.MSG_IN_TRANSIT, entry);
						continue;
					}					
					else if (entry.getResult() == CustomerQueueRow.MSG_PART_SENT)
					{
						
						try{
						cmSentUpdater.update(entry);
						}catch (SQLException e)
						{
							Debug.CM.println(" Caught an exception when updating CQ" + Util.getStackTrace(e));
							tm.handleException(e);
							return -1;
						} 
					}else{
						//for Sent and Bounces					
					updateCustQueue(tm, entry);						
					   // Only DELIVERY_FAILED entries can create a bounce campaign event, and that
					   // event is written in the same transaction as the row update.
					   if (entry.getResult() == CustomerQueueRow.DELIVERY_FAILED)
                        {
					       createBounceEvent(entry,tm);                        
                        }
						
					try
					{
						cmSentUpdater.populateSmppMsgIdTable(entry);
					}
					catch (SQLException e)
					{
						Debug.CM.println(" Caught an exception when updating CQ" + Util.getStackTrace(e));
						tm.handleException(e);
						return -1;
					}

					registerForPurge(entry);
					// Bounces update the per-channel counter and the customer's bounce indicator;
					// the indicator write uses the block's transaction.
					if (entry.isBounce())
					{
						if (entry.isEmail())
							{
							pcEmail.incrementValue();
							}
						else
							{
							pcSMS.incrementValue();
							}
						CustBounce.setIndicator(tm, entry);
					}
					}
				}
				// The batch is flushed only when no error has been recorded, so batched rows reach
				// the database inside this transaction before the commit.
				if (!tm.hasError())
				{
					try
					{
						cmSentUpdater.flush();
					}
					catch (SQLException e)
					{
						Debug.CM.println(" Caught an exception when updating CQ" + Util.getStackTrace(e));
						tm.handleException(e);
						return -1;
					}
				}
				// The processed count is written in the same transaction as the row updates, so
				// both are committed together or not at all.
				block.updateProcessed(tm, entries);

				InstanceQueueRow iqr = (InstanceQueueRow) InstanceQueueTable.getInstance().getRow(ia.getInstanceId());
				if (!iqr.isRecyclable())
				{
					InstanceLogRow ilr = InstanceLogTable.getInstance().getCreateSyncLogRow(ia);
					// For example, a block with 40 sent entries adds 40 to the attempt's customer
					// count. Recyclable instances skip the log row entirely.
					if (successCount != 0)
					{
						ilr.setCustomerCount(ilr.getCustomerCount() + successCount);
					}
					ilr.update(tm);
				}

				try
				{
					// An exception thrown by commit leaves result at -1, which makes execute retry
					// the block.
					if (tm.commit())
					{
						result = entries;
					}
				}
				catch (Exception e)
				{}

				return result;
			}
			finally
			{
				// Runs on every exit, including each early return of -1, so the batch updater is
				// cleaned up and the transaction manager closed.
				cmSentUpdater.cleanup();
				tm.close();
			}
		}

        /**
         * Queues a NEW event for the bounce campaign's event ID only when four checks pass. The
         * interaction must have a nonzero bounce campaign ID and DMS bounce handling. The customer
         * must hold an active subscription to the conversation. The campaign row must exist. At
         * least one interaction from getInteractions(2) must be executable. Each failed check logs
         * a message and returns without writing.
         */
        private void createBounceEvent(ComposerSyncLogEntry entry, TransactionManager tm)
        {
            //check if the interaction has bounce ET campaign
            InstanceQueueRow instance = (entry.getMessageContext()).getInstance();
            InteractionRow interactionRow = instance.getInteraction();
            if (interactionRow == null || interactionRow.getBounceEtCampaignID() == 0
                    || !interactionRow.isDMSBounceHandling())
            {
                Debug.CMV.println("Interaction does not have Bounce ET Campaign or Bounce Handler");
                return;
            }

            //check if the customer is valid and receiving email
            long conversationId = interactionRow.getCampaign().getConversationID();
            long customerId = entry.getCustomerID();
            CustSubscriptionRow subscription = (CustSubscriptionTable.getInstance()).getCustSubscription(conversationId, customerId);
            if (subscription == null || !subscription.isStatusActive())
            {
                Debug.CMV.println("Customer with id=" + customerId
                        + " is not subscribed to the conversation with id=" + conversationId + ".");
                Debug.CMV.println("Event queue row not inserted.");
                return;
            }

            //create event queue row for bounce ET campaign
            CampaignRow campaignETBounce = interactionRow.getBounceEtCampaign();
            if (campaignETBounce == null)
            {
                Debug.CMV.println("Bounce ET Campaign does not exist");
                return;
            }
            //check for executable interaction
            VArray interactions = campaignETBounce.getInteractions(2);        
            boolean invalidInteraction = true;  
            for (int i = 0; i < interactions.size(); i++) 
            {
                InteractionRow interaction = (InteractionRow)interactions.elementAt(i);
                if (interaction != null && interaction.isExecutable())
                {
                	invalidInteraction = false;
                	break;
                }
            }            
            if (invalidInteraction) 
            {
                Debug.CMV.println("ET Bounce Campaign '" + campaignETBounce.getName() + 
                				  "' for interaction with id=" + interactionRow.getID() + 
                				  " does not have any executable interaction");
                return;
            }
            EventQueueRow event = (EventQueueRow) (EventQueueTable.getInstance()).createRow();
            event.setCustomerID(customerId);
            event.setConversationID(conversationId);
            event.setEventID(campaignETBounce.getEventID());
            event.setStatus(EventQueueRow.NEW);
            // The effective date comes from the JVM clock through new Date, not from CRMTime.
            event.setEffectiveDate(new java.util.Date());
            event.update(tm);
            Debug.CMV.println("Event queue row created for bounced email " + entry.getEventQueueID());
        }

		/**
		 * Returns 0, or -1 when queueing throws; processBlock ignores the value. The queue was
		 * created without a capacity, so offer fails only once Integer.MAX_VALUE IDs are waiting.
		 */
		private int registerForPurge(ComposerSyncLogEntry entry)
		{
			int result = 0;
			try
			{
				if (!eventQueueKeys.contains(entry.getEventQueueID()))
				{
					if(!eventQueueKeys.offer(entry.getEventQueueID()))
					{
						Debug.CM.println("Can't enqueue event queue ID for attachment purge: "+String.valueOf(entry.getEventQueueID()));
					}
				}
			}
			catch (Exception e)
			{
				Debug.CM.println("Can't enqueue event queue ID for attachment purge: "+String.valueOf(entry.getEventQueueID()));
				result = -1;
			}
		
			return result;
		}
		

		/**
		 * Updates status, send attempt and next send date of a single customer queue row.
		 */
		private void updateCustQueue(TransactionManager tm, int newStatus, ComposerSyncLogEntry entry)
		{
			String query = "update CUSTOMER_QUEUE "
					+ "   set STATUS_CODE	= ?,"
					+ "       CURRENT_SEND_ATTEMPT = ?,"
					+ "       NEXT_SEND_DATE = ? "
					+ " where CUSTOMER_ID	= ? "
					+ "   and INSTANCE_ID	= ? "
					+ "   and EVENT_QUEUE_ID = ?";

			PreparedStatement pstmt = null;
			try
			{
				// The backoff is computed from the attempt before the increment and is used
				// directly as epoch milliseconds for NEXT_SEND_DATE.
				long sendBackoff = ConversationManager.getSendBackoff(entry.getSendAttempt());
				pstmt = tm.prepareStatement(query);
				pstmt.setInt(1, newStatus);
				pstmt.setInt(2, entry.getSendAttempt() + 1);
				pstmt.setTimestamp(3, new Timestamp(sendBackoff));								
				pstmt.setLong(4, entry.getCustomerID());
				pstmt.setLong(5, entry.getInstanceID());
				pstmt.setLong(6, entry.getEventQueueID());

				int cRows = pstmt.executeUpdate();

				// Exactly one row must match the customer, instance and event queue ID triple.
				Debug.kcassert(cRows == 1, "CustQ row not found: " + entry);
			}
			catch (SQLException ex)
			{
				tm.handleException(ex);
				tm.releaseStatement(pstmt);
			}
			finally
			{
				tm.yieldStatement(pstmt);
			}
		}

		/**
		 * Stores the entry's result as the status, the channel as email or SMS, and the sent time.
		 * A null sent date is bound as SQL NULL. Parameters are bound through col in placeholder
		 * order, so changing the SQL means changing the binding order as well.
		 */
		private void updateCustQueue(TransactionManager tm, ComposerSyncLogEntry entry)
		{
			String query = "update CUSTOMER_QUEUE "
					+ "   set STATUS_CODE = ?";
			query += " ,MSG_SENT_TYPE = ?  " 
				    +",SENT_DATETIME = ?  "
					+" where CUSTOMER_ID = ?  "+ "  and INSTANCE_ID =  ?  " + "  and EVENT_QUEUE_ID = ?";

			PreparedStatement stmt = null;
			try
			{
				stmt = tm.prepareStatement(query);
				int col = 1;

				stmt.setInt(col++, entry.getResult());
				stmt.setInt(col++, (entry.isEmail()?CustomerQueueRow.TYPE_EMAIL:CustomerQueueRow.TYPE_SMS));

				Timestamp dateValue = null;
				if(entry.getSentDate()!=null){
					dateValue = dateToTimeZone(entry.getSentDate(), TimeZone.getDefault());
				}
				stmt.setTimestamp(col++, dateValue);
				stmt.setLong(col++, entry.getCustomerID());
				stmt.setLong(col++, entry.getInstanceID());
				stmt.setLong(col++, entry.getEventQueueID());

				int cRows = stmt.executeUpdate();

				tm.releaseStatement(stmt);

				Debug.kcassert(cRows == 1, "CustQ row not found: " + entry);
			}
			catch (SQLException ex)
			{
				tm.handleException(ex);
				tm.releaseStatement(stmt);
			}
		}

		/**
		 * Sets status 1 and the email type for one instance's rows with event queue ID 0. The
		 * customer IDs are split by packElements into comma-separated lists, each list becomes one
		 * IN clause, and blank lists are skipped.
		 */
		private void updateCustQueue(TransactionManager tm, long instanceId, LongDictionary customerIds)
		{
			String queryBase = "update CUSTOMER_QUEUE "
					+ "   set STATUS_CODE	= 1   , MSG_SENT_TYPE = "
					+ CustomerQueueRow.TYPE_EMAIL + " where INSTANCE_ID	= " + instanceId + "   and EVENT_QUEUE_ID = "
					+ 0 + "   and CUSTOMER_ID in ";

			VArray idLists = customerIds.packElements(",", 253);

			Statement stmt = null;

			try
			{
				for (int i = 0; i < idLists.size(); ++i)
				{
					String ids = (String) idLists.elementAt(i);
					if (ids.trim().length() == 0) continue;

					String query = queryBase + "(" + ids + ")";

					stmt = tm.createStatement();

					stmt.executeUpdate(query);

					tm.releaseStatement(stmt);
				}
			}
			catch (SQLException ex)
			{
				tm.handleException(ex);
				tm.releaseStatement(stmt);
			}
		}
	}
	
	class AttachmentPurgerDaemon extends CRMThread
	{
		/**
		 * Upper limit on the event queue IDs taken from the queue in one drain, and so on the IDs
		 * handled in one transaction.
		 */
		private final static int MAX_BATCH_SIZE = 100 ;
		protected BlockingQueue<Long> queue;
		
		/**
		 * Ends the execute loop once set; it is checked only between batches.
		 */
		private boolean terminate = false;
		private String networkPath;
		private boolean isAttachmentFolderConfigured = false;

		
		AttachmentPurgerDaemon(BlockingQueue<Long> theQueue)
		{
			super(false); 
			queue = theQueue;
			networkPath = AttachmentStorageFolder.getInstance().getString();
			// Files are deleted only when the folder setting differs from its default. Otherwise
			// purge-requested rows are only marked.
			isAttachmentFolderConfigured = ! AttachmentStorageFolder.getDefaultValue().equals(networkPath);
		}
		
		private synchronized void terminate()
		{
			terminate = true;
		}
		
		public void execute() 
		{
			while (!terminate)
			{
				try 
				{ 
					ArrayList<Long> keyRange = new ArrayList<Long>();
					// drainTo does not block. With 250 IDs waiting, passes take 100, 100 and then
					// 50 with no pause between them. After the first drain, queue.size() reports
					// 150.
					queue.drainTo(keyRange, MAX_BATCH_SIZE);
					if(keyRange.size() > 0)
					{
						purgeAttachmentsForRange(keyRange, queue.size());						
					}
					else
					{
						Util.sleepMs(5000);
					}
				}  
				catch (Exception e) 
				{
					// The error is logged and the loop goes on. IDs already drained into the
					// failed batch are not put back on the queue.
					Debug.CM.printException(e, e.getMessage());
				}
			}
		}

		/**
		 * Handles one drained batch in a single transaction. Each purge-requested attachment has
		 * its file deleted when that is possible, is marked through the batch updater, and then
		 * the batch is flushed and committed once. File.delete returns false instead of throwing
		 * when the file is missing, so purged stays false only when delete throws.
		 */
		private void purgeAttachmentsForRange(ArrayList<Long> keyRange, int queueSize)
		{
			TransactionManager tm = Database.getDB().getTransactionManager();
			QueueAttachmentBatchUpdater attachUpdater;
			try
			{
				attachUpdater= new QueueAttachmentBatchUpdater(tm);
			}
			catch (IllegalStateException e)
			{
				// The finally below does not yet apply here, so the transaction manager is closed
				// before the exception is rethrown.
				tm.close();
				throw e;
			}
			Debug.CM.println("Purge attachments: full queue size: " + String.valueOf(queueSize) + ", batch size: " + String.valueOf(keyRange.size()));
			for (Long key: keyRange)
			{
				 VArray attachments = EventQueueAttachmentTable.getInstance().getAttachmentsByEventQueueId(key);
				 for(int i=0; i<attachments.size(); i++ ) 
				 { 
				     EventQueueAttachmentRow attachment	 = (EventQueueAttachmentRow) attachments.elementAt(i);
				     if(attachment.isPurgeRequested())
				     { 
				    	boolean purged = false;
					    if ( isAttachmentFolderConfigured 
					       && (attachment.getFilename() != null)
					       && (attachment.getFilename().length() > 0))
					    {
				    		String fullName = KcFilePersistor.combinePath(networkPath, attachment.getFilename());
					    	Debug.CM.println("Trying to purge attachment file " + fullName);
					    	try
					    	{
						    	File toDelete = new File(fullName);
						    	toDelete.delete();
						    	purged = true;
					    	}
					    	catch(Exception e)
					    	{
					    		Debug.CM.printException(e, "Can't purge file attachment:" + fullName);
					    	}
	
					    	if(purged)
					    	{
					    		// Called once for each purge-requested attachment, so a key with
					    		// several attachments is passed to the updater several times.
					    		updateForKey(attachUpdater, key);
					    	}
					    
					    }
					    else //nothing to purge, just mark it
						{
							updateForKey(attachUpdater, key);
						}	
				     }
				 }
			}
			try
			{
				attachUpdater.flush();
				tm.commit();
			}
			catch (SQLException e)
			{
				Debug.CM.println(" Caught an exception when purging attachments" + Util.getStackTrace(e));
				tm.handleException(e);
				return;
			}
			finally
			{
				tm.close();
			}
		}

		/**
		 * An update failure is logged for that key only and does not stop the rest of the batch.
		 */
		private void updateForKey(QueueAttachmentBatchUpdater attachUpdater, long key)
		{
			try
			{
				attachUpdater.update(key);
			}
			catch (SQLException e)
			{
				Debug.CM.printException(e, "Can't update attachment with EventQueueID:" + key);
			}
		}
		
		
		/**
		 * Unlike purgeAttachmentsForRange, this checks no folder setting and saves each
		 * purge-requested row with its own update call instead of through a batch updater.
		 */
		private void purgeFileAttachment(long key, int size)
		{
			VArray attachments = EventQueueAttachmentTable.getInstance().getAttachmentsByEventQueueId(key);
			for( int i=0; i<attachments.size(); i++ ) 
			{ 
			     EventQueueAttachmentRow attachment	 = (EventQueueAttachmentRow) attachments.elementAt(i);
			     if(attachment.isPurgeRequested() && attachment.getFilename() != null && attachment.getFilename().length() > 0 )
			     { 
			    	String fullName = KcFilePersistor.combinePath(networkPath, attachment.getFilename());
			    	Debug.CM.println("Queue size: " + String.valueOf(size) + ". Trying to purge file: " + fullName);
			    	try
			    	{
				    	File toDelete = new File(fullName);
				    	toDelete.delete();
			    	}
			    	catch(Exception e)
			    	{
			    		Debug.CM.printException(e, "Can't purge file attachment:" + fullName );
			    	}
			    	try
			    	{
				    	attachment.setHasBeenPurged(true);
				    	attachment.update();
			    	}
			    	catch(Exception e)
			    	{
			    		Debug.CM.printException(e, "Can't update attachment after purge: EventQueueAttachment::key = "+ String.valueOf(key));
			    	}
			     }
			}
		}

	}
}
