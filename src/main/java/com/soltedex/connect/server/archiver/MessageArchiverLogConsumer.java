package com.soltedex.connect.server.archiver;

import com.solritra.common.counter.DurableCounter;
import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.Util;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.counter.CounterDefinitionConstants;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.MessageHistoryContentRow;
import com.soltedex.connect.common.db.MessageHistoryContentTable;
import com.soltedex.connect.common.db.MessageHistoryRow;
import com.soltedex.connect.common.db.MessageHistoryTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.lib.CRMThread;
import com.soltedex.connect.server.logger.LogStorageBlock;
import com.soltedex.connect.server.service.CRMServices;
import com.soltedex.connect.server.service.LocalWorkServiceRequest;
import com.soltedex.connect.server.service.Service;
import com.soltedex.connect.server.service.ServiceThread;
import com.soltedex.connect.server.storage.ConsumerStorageManager;
import com.soltedex.connect.server.storage.Storage;

/**
 * Moves archived messages from on-disk log storages into the message history tables, one storage
 * at a time.
 */
class MessageArchiverLogConsumer extends CRMObject
{
    private static MessageArchiverLogConsumer instance = null;    
    /**
     * Durable count of archived messages; it grows only after a storage's transaction commits.
     */
    private static DurableCounter dc = new DurableCounter(CounterDefinitionConstants.MA_MESSAGES_ARCHIVED);
    private MessageArchiverLogConsumerDaemon msgArchiverLogConsumerDaemon;
    private ConsumerStorageManager storageManager;
    
    private MessageArchiverLogConsumer()
    {
        msgArchiverLogConsumerDaemon = new MessageArchiverLogConsumerDaemon();
        storageManager = new ConsumerStorageManager("MessageArchiverLogs");
    }

    static void start()
    {
        // Only one consumer may be started; a second start would run a second daemon over the same
        // storage manager.
        Debug.kcassert(instance == null);
		instance = new MessageArchiverLogConsumer();
        instance.msgArchiverLogConsumerDaemon.start();
    }
    
    private class MessageArchiverLogConsumerDaemon extends CRMThread
    {

        class StorageEntryServiceRequest extends LocalWorkServiceRequest
        {
            private Storage storage;
            
            StorageEntryServiceRequest(Storage store)
            {
                super("StorageEntryServiceRequest");
				
                this.storage = store;
            }
            
            /**
             * Retries the whole storage until a commit succeeds, with no limit on attempts and a
             * 5 second pause between them; the storage is removed only after that.
             */
            public void performWork(ServiceThread thread)
            {
                // returns the number of Message Archiver entries processed, or
                // <0 for failure
                int result;
                
                // A negative result means the commit failed and nothing was counted, so the same
                // storage is processed again from its start.
                while((result = processStorage(storage)) < 0)
                {
                    Util.sleepMs(5 * 1000);
                }
				
                Debug.MAV.println("Processed " + result + " Message Archiver objects");
        
                MessageArchiver.updateMessageArchiverStatus("Removing Storage");

                // We're done with this storage - remove it.
                storageManager.removeStorage(storage);
            }
        }
    
        public void execute()
        {
			// Looked up once, before the loop; this depends on MessageArchiver having started the
			// service before the consumer.
			Service msgArchiverLogEntryService =
				CRMServices.lookupService("MessageArchiverLogEntry");
				
            updateCurrentService("Message Archiver Consumer Daemon");            
            Debug.MA.println("Message Archiver Log Consumer starts.");
            storageManager.start();
            
            while (true)
            {
                // Wait until there's a Storage available to process.
                MessageArchiver.updateMessageArchiverStatus("Waiting for Storage");
                
                Storage storage = storageManager.fetchNextStorage();
                
                // No storage is ready yet; poll again after 5 seconds (5 * 1000 ms).
                if (null == storage)
                {
                    Util.sleepMs(5 * 1000);
                    continue;
                }
                
                // Hand the storage over to the log entry service for processing.
				msgArchiverLogEntryService.request(
					new StorageEntryServiceRequest(storage));
				Debug.MAV.println("Message Archiver Log Entry Service enqueued storage.");
				
				MessageArchiver.updateMessageArchiverStatus("Processing Storage");
            }
        }
            
        /**
         * Returns the number of entries read from the storage, or -1 if the final commit fails.
         * Rows from every entry and the processed mark share one transaction, so they are all kept
         * or all dropped.
         */
        private int processStorage(Storage storage)
        {
            TransactionManager tm = Database.getDB().getTransactionManager();
            
             // returns number of MA entries successfully consumed
            int count = 0;            
            
             // Open the Storage as a log block
            LogStorageBlock storageBlock =
                new LogStorageBlock(storage);
            // A storage that is already marked processed must never reach this point.
            Debug.kcassert(!storageBlock.isProcessed());

            MessageArchiver.updateMessageArchiverStatus("Processing " +
                                        storageBlock.getBlockName());

            MessageArchiverLogEntry logEntry;
			// Now we process each entry in the file one at a time.
            while ((logEntry = (MessageArchiverLogEntry)
                    storageBlock.getNextEntry()) != null && !tm.hasError())
            {
                // Counted before its insert is attempted, so entries whose history row failed are
                // still included in the count.
                count++;
                                
                // First create an empty message history row.
                MessageHistoryRow messageHistoryRow =                                   
                    (MessageHistoryRow)MessageHistoryTable.getInstance().createRow();
                
                // Transfer corresponding data from MA log entry then add the row
				// to the database.
                messageHistoryRow.setCustomerID(logEntry.getCustomerID());
                messageHistoryRow.setInstanceID(logEntry.getInstanceID());
                messageHistoryRow.setEventQueueID(logEntry.getEventQueueID());
				messageHistoryRow.setFormatTypeCode(logEntry.getFormatTypeCode());

                String logMessage;
                // Now create an empty message history content row using the MessageHistoryRow
				// ID value just set.
                MessageHistoryContentRow messageHistoryContentRow =                                   
                    (MessageHistoryContentRow)MessageHistoryContentTable.getInstance().createRow();
                // The content row is linked through the history row's ID, so that ID has to be
                // read before the content row is written.
                messageHistoryContentRow.setMessageHistoryID(messageHistoryRow.getID());
                                                             
                // Set the MessageContent field of the MessageHistoryContentRow, with the 
				// MessageArchiverLogEntry object (contains the email).
                messageHistoryContentRow.setMessageContent(logEntry.getMessageContent());

                // Make a log message including the IDs of the written rows.
                logMessage =
					" HistID: " + messageHistoryRow.getID() +
					" CustID: " + logEntry.getCustomerID() +
					" InstID: " + logEntry.getInstanceID() +
					" EvenID: " + logEntry.getEventQueueID();

				// The content row is written only when its history row was stored; otherwise the
				// failure is logged and the loop goes on.
				if (messageHistoryRow.update(tm))
				{
                    // Finally, add the MessageHistoryContentRow to the database.
    				messageHistoryContentRow.update(tm);

					// Get the message data.
                    byte []msgData = logEntry.getMessageContent();
                    
					logMessage = "Consumer: inserted to the DB." +
						logMessage +
						" Message data:\r\n";
                    if (null != msgData)
                    {
                        // Converted with the platform default charset; the result is used only for
                        // debug output.
                        logMessage +=  new String(msgData);
                    }

					Debug.MAV.println(logMessage);
				}
                else
                {
					Errors.println("Failed to create MESSAGE_HISTORY record: " + logMessage);
                }
            }

            // Mark the block as processed.
            storageBlock.updateProcessed(tm, count);
			if (tm.commit())
			{
            	// Counters are updated only after a successful commit, so a retried storage is
            	// never counted twice.
            	dc.addValue(count);
            	MessageArchiver.addEmailsArchived(count);
			}
			else
			{
				// The rows are treated as not stored and the caller retries this storage.
				count = -1;
			}
			
            tm.close();            
            return count;
        }
    }

    
}
