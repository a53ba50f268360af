/*
 * Process-wide singleton that sends email now or keeps it for retry. When a send fails, the
 * message is written to its own storage under a "ReliableEmail" storage manager. A delivery thread
 * is then scheduled through the shared timer. The thread drains stored messages, and once the
 * queue is empty it clears its reference so a later failure can schedule a new one. The daemon
 * field and the scheduled flag are read and changed only in synchronized methods.
 */
package com.soltedex.connect.server.service;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.Util;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.SimpleEmailMessage;
import com.soltedex.connect.server.lib.CRMThread;
import com.soltedex.connect.server.lib.Timed;
import com.soltedex.connect.server.lib.WorkItem;
import com.soltedex.connect.server.storage.Storage;
import com.soltedex.connect.server.storage.StorageManager;

import java.io.IOException;
import java.io.Serializable;

public class ReliableEmailAgent extends CRMObject implements Serializable
{
    // STATIC
    private static ReliableEmailAgent instance = null;

    public synchronized static ReliableEmailAgent getInstance()
    {
        if (instance == null)
        {
            instance = new ReliableEmailAgent();
        }

        return instance;
    }


    // MEMBER

    private StorageManager manager;
    private DeliveryDaemon daemon = null;
    private boolean fDaemonScheduled = false;


    // CONSTRUCTOR
    private ReliableEmailAgent()
    {
        // Create a StorageManager to file away refs to these unsent mail messages.
        manager = new StorageManager("ReliableEmail");

        // ok if we lose some email messages
        manager.setEscalateErrors(false);
    }


    // METHODS

    public void start()
    {
        scheduleDaemon();
    }
    
    /**
     * Runs from the timed work item. A thread is created only when none is running, and the
     * scheduled flag is cleared either way so later failures can schedule again.
     */
    public synchronized void startDaemon()
    {
        if (daemon == null)
        {
            daemon = new DeliveryDaemon();
            daemon.start();
        }

        fDaemonScheduled = false;
    }

    private synchronized void stopDaemon()
    {
        daemon = null;
    }

    /**
     * Tries an immediate send first; only a failed attempt is logged and queued for later
     * delivery.
     */
    public boolean send(SimpleEmailMessage email)
    {
        if (trySend(email))
        {
            return true;
        }

        Debug.SV.println("Send failed for email; queueing for retry later.  "
                         + "Email subject is: " + email.getSubject());

        return (sendLater(email));
    }
    
    /**
     * Returns false if no storage can be created, if the email cannot be stored, or if an
     * IOException occurs. Writing is stopped before the storage is handed to the manager, and a
     * delivery run is then scheduled.
     */
    public synchronized boolean sendLater(SimpleEmailMessage email)
    {
        try
        {
        
        // Make a new reliable email object.  Currently there is 1 per file.
        Storage storage = manager.createStorage();

        if (storage == null)
        {
            return (false);
        }

        // A storage that failed to take the email is removed so it is not left behind empty.
        if (!storage.addObject(email))
        {
            manager.removeStorage(storage);

            return (false);
        }

        storage.stopWriting();

        // Add this reliable email to the manager.  This lets the manager do
        // apropos resource management when an underlying file gets filled up.
        manager.addStorage(storage);
    
        scheduleDaemon();

        }
        catch(IOException ex)
        {
        return(false);
        }

        return (true);
    }


    /**
     * At most one delivery run is pending at a time. No new one is posted while a thread exists or
     * a run is already waiting. The work item names this class and startDaemon by string, so
     * renaming either breaks scheduling.
     */
    private synchronized void scheduleDaemon()
    {
        if ((daemon == null) && !fDaemonScheduled)
        {
            Object[] args = new Object[0];

            WorkItem wi = new WorkItem("com.soltedex.connect.server.service.ReliableEmailAgent", "startDaemon", this, args);

            long ms = 300000;      // Every 5 minutes.
            Timed.getInstance().postWork(ms, wi, false);

            fDaemonScheduled = true;
        }
    }

   private boolean trySend(SimpleEmailMessage email)
   {
        // Try to send the email.  If this doesn't succeed
        // we will not mark the email as sent and we
        // will try again later.
        try
        {
            email.send();
        }
        catch(IOException ex)
        {
        return(false);
        }

        return (true);
    }

    /**
     * An empty queue clears the daemon reference here, in the same locked step as the fetch, so
     * scheduleDaemon can post a new run afterward.
     */
    private synchronized Storage fetchNextStorage()
    {
        Storage storage = manager.fetchNextStorage();

        if (storage == null)
        {
            // queue empty
            stopDaemon();
        }

        return (storage);
    }


    // NESTED CLASSES
    class DeliveryDaemon extends CRMThread
    {
        DeliveryDaemon()
        {
            // Daemon.
            super(true);
        }

        public void execute()
        {
            updateCurrentService("ReliableEmailDelivery");

            updateStatus("Sleeping");
            // The thread waits a minute before starting the storage manager and reading stored
            // messages.
            Util.sleepMs(60000);
            updateStatus("STARTING STORAGE MANAGER");

            // Let the storage manager spawn a thread to monitor files.
            manager.start();

            int cDelivered = 0;
            int cFailures = 0;
            Storage storage;

            while ((storage = fetchNextStorage()) != null)
            {
                updateStatus("Sending message " + (cDelivered + cFailures + 1));

                SimpleEmailMessage email = (SimpleEmailMessage) (storage.getNextObject());

                if (email != null)
                {
                    Debug.kcassert(storage.getNextObject() == null);

                    updateTargetObject(email.getSubject());

                    // A delivered message's storage is removed. On failure, the storage is kept
                    // and the thread pauses for one second before fetching again.
                    if (trySend(email))
                    {
                        // delete storage
                        manager.removeStorage(storage);
                        ++cDelivered;
                    }
                    else
                    {
                        ++cFailures;
                        Util.sleepMs(1000);
                    }
                }
            }

            Debug.SV.println("DeliveryDaemon delivered " + cDelivered + '/' + (cDelivered + cFailures) + " messages.");

            // The daemon reference is already cleared by the time the loop ends, so scheduleDaemon
            // here can post a new run five minutes out.
            if (cFailures > 0)
            {
                Errors.println("Delivery daemon was unable to send " + cFailures + " email messages. ");

                // Try again later.
                scheduleDaemon();
            }
        }
    }
}
