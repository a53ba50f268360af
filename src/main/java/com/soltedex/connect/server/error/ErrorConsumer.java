/*
 * Drains error records from the "Error" consumer storage and writes each one as an error history
 * row in the database. start() creates the single instance and launches its daemon thread, which
 * polls the consumer and sleeps 5 seconds whenever no storage is ready. Each fetched storage is
 * copied in one transaction together with its processed count, repeated until the commit succeeds,
 * then counted in SystemManager and removed.
 */
package com.soltedex.connect.server.error;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.Util;
import com.solritra.common.logging.CRMError;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.ErrorHistoryRow;
import com.soltedex.connect.common.db.ErrorHistoryTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.lib.CRMThread;
import com.soltedex.connect.server.storage.ConsumerStorageManager;
import com.soltedex.connect.server.storage.Storage;
import com.soltedex.connect.server.sysmon.SystemManager;

import java.util.Date;

public class ErrorConsumer extends CRMObject
{
    /**
     * Set once by start(); the kcassert there rejects a second call.
     */
    private static ErrorConsumer instance = null;
    private ErrorConsumerDaemon errorConsumerDaemon = new ErrorConsumerDaemon();
    private ConsumerStorageManager consumer = new ConsumerStorageManager("Error");

    public static void start()
    {
        Debug.kcassert(instance == null);
        instance = new ErrorConsumer();
        instance.errorConsumerDaemon.start();
    }

    class ErrorConsumerDaemon extends CRMThread
    {
        public void execute()
        {
            // Start consumer
            updateCurrentService("Error Consumer Daemon");
            Debug.HS.println("Error Consumer start...");
            consumer.start();

            while (true)
            {
                // Check for available work
                updateStatus("Waiting for errors");
                // A null result means no storage is waiting, so the loop sleeps 5000 ms and polls
                // again.
                Storage errorStorage = consumer.fetchNextStorage();
                if (errorStorage == null)
                {
                    Util.sleepMs(5000);
                    continue;
                }

                int processed = 0;
                updateStatus("Processing errors");
                // processStorage returns -1 when the commit fails, so the same storage is
                // processed again, with no upper bound on attempts.
                do
                {
                    processed = processStorage(errorStorage);
                } while (processed < 0);
                
                SystemManager.addSystemManagerObjectProcessed(processed);
                Debug.HS.println("Processed " + processed + " error objects.");

                updateStatus("Removing error storage");
                // Removal comes only after a successful commit, so a storage is not discarded
                // before its errors reach the table.
                consumer.removeStorage(errorStorage);
            }
        }

        private int processStorage(Storage storage)
        {
            TransactionManager tm = Database.getDB().getTransactionManager();
            CRMError error;
            int processed = 0;

            // The cast assumes this storage holds only CRMError objects; a null from getNextObject
            // ends the batch.
            while ((error = (CRMError)storage.getNextObject()) != null)
            {
                ErrorHistoryRow row = (ErrorHistoryRow)ErrorHistoryTable.getInstance().createRow();
                row.setErrorID(error.getType());
                row.setMessage(error.getMessage());
                row.setStackTrace(error.getTrace());
                row.setVmID(error.getVmId());
                row.setNodeID(error.getNodeId());
                row.setNodeName(error.getNodeName());
                row.setComponentName(error.getComponentName());
                // getTime() is used as epoch milliseconds for the Date constructor.
                row.setErrorDate(new Date(error.getTime()));

                row.update(tm);
                ++processed;
            }

            // The processed count is written in the same transaction as the rows, so both commit
            // or fail together.
            storage.updateProcessed(tm, processed);
            try
            {
                return tm.commit() ? processed : -1;
            }
            finally
            {
                // Closed in finally, whether commit returns false or throws.
                tm.close();
            }
        }

    }
}
