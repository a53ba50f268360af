/*
 * Queues CRMError objects into a producer storage named "Error", the same name ErrorConsumer
 * reads. start() builds the single instance, and logError silently drops errors until that has
 * happened.
 */
package com.soltedex.connect.server.error;

import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.storage.AutoSyncedProducer;
import com.soltedex.connect.server.storage.ProducerStorageManager;

public class ErrorProducer
{
    private static ErrorProducer instance = null;
    private AutoSyncedProducer producer;

    private ErrorProducer()
    {
        ProducerStorageManager producer = new ProducerStorageManager("Error");
        producer.setEscalateErrors(false);
        producer.start();
        this.producer = new AutoSyncedProducer(producer);
    }

    public static synchronized void start()
    {
        Debug.kcassert(instance == null);
        instance = new ErrorProducer();
    }

    public static void logError(CRMError error)
    {
        // Ensure that the ErrorProducer is available (it may not be if
        // an error is triggered before ErrorProducer has finished
        // initializing).
        if (instance != null)
        {
            // When addObject reports failure, the error is printed through Errors.println instead,
            // so it is not lost silently.
            if (!instance.producer.addObject(error))
            {
                Errors.println("Error escalation could not log error due to disk problem.  Error was " + error.toString());
            }
        }
    }
}
