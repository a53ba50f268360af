/*
 * Runs the receiver's processing side as a singleton component. startupComponent() starts logging
 * and four endless threads. Three of them drain consumer storage queues for mail, SMPP and fax
 * replies, polling every 5 seconds while a queue is empty and passing each storage to its service
 * handler. The fourth walks all active mailboxes once per poll interval. All threads report
 * through updateStatus on the one shared instance, so the shown status is whichever thread wrote
 * last.
 */
package com.soltedex.connect.server.receiver;

import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.MailboxRow;
import com.soltedex.connect.common.db.MailboxTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.KcFile;
import com.soltedex.connect.common.sysparam.processor.MailboxPollInterval;
import com.soltedex.connect.common.sysparam.receiver.NoContextSmppFilter;
import com.soltedex.connect.common.sysparam.receiver.UnprocessedSmppArchiveDir;
import com.soltedex.connect.server.lib.CRMThread;
import com.soltedex.connect.server.logger.Logger;
import com.soltedex.connect.server.service.CRMComponent;
import com.soltedex.connect.server.storage.ConsumerStorageManager;
import com.soltedex.connect.server.storage.Storage;

public class MailProcessor extends CRMComponent
{
    private static final long serialVersionUID = 1L;

    /**
     * Set by the constructor. getInstance() and incrementMessagesProcessed() depend on it, and
     * getInstance() returns null before construction.
     */
    private static MailProcessor instance = null;

    private ConsumerStorageManager consumerManager = new ConsumerStorageManager("MailReceiver");
    private ConsumerStorageManager smppConsumerManager = new ConsumerStorageManager("SmppReceiver");
    private ConsumerStorageManager faxResponseConsumerManager = new ConsumerStorageManager("FaxReply");

    public static MailProcessor getInstance()
    {
        return instance;
    }

    public MailProcessor()
    {
        super(13L, "Mail Processor", "Emails/SMS Processed");
        
        // Asserts that no instance exists yet, because the inner threads and static helpers all go
        // through the single static instance.
        Debug.kcassert(instance == null);
        instance = this;
    }

    public void startupComponent()
    {
        Logger.startMailProcessorLogging();
        Logger.startSmppProcessorLogging();

        /*
         * Start mail processor
         */
        MailProcessorThread t = new MailProcessorThread();
        // All four threads start before initSysParams() runs, so they may begin before the archive
        // directory has been created.
        t.start();
        
        /* 
         * This thread is responsible to check the different mailboxes and fetch the messages 
         */
        ListenerMailProcessorThread t2 = new ListenerMailProcessorThread();
        t2.start();
        /*
         * Start SMPP processor
         */
        SMPPProcessorThread t3 = new SMPPProcessorThread();
        t3.start();
        
        /*
         * Start Fax Response processor
         */
        FaxResponseProcessorThread t4 = new FaxResponseProcessorThread();
        t4.start();

        initSysParams();
        
    }

    private void initSysParams()
	{
		/* directory where unprocessed SMPP messages are archived */
		String archiveDir = UnprocessedSmppArchiveDir.getInstance().getDirectory();
		// Registered right after the directory is read, and before the directory is created from
		// the value read.
		UnprocessedSmppArchiveDir.getInstance().registerImmutableCached();
        KcFile.createArchiveDir(archiveDir);
	}

	public static void incrementMessagesProcessed()
    {
        // Throws a NullPointerException if called before a MailProcessor has been constructed.
        instance.incrementObjectsProcessed();
    }

    class ListenerMailProcessorThread extends CRMThread
    {
        public void execute()
        {
            Debug.MR.println("Listener Mail Processor started...");
            instance.updateStatus("Starting");

            /*
             * Handle mails 
             */
            while(true)
            {
            	// Get all Active mail boxes
            	VArray mailboxes = MailboxTable.getInstance().getAllActiveRows();

            	// Process each active mailbox
            	for (int i = 0; i < mailboxes.size(); i++) {
            		MailboxRow mailbox = ((MailboxRow)mailboxes.elementAt(i));
                    // Mailboxes are handled one after another on this thread, so a slow mailbox
                    // delays every later one in the list.
                    ProcessMailboxServiceHandler.getInstance().handle(mailbox);
            	} // for i
            	
            	// The interval is read again on each cycle. For example, 5 minutes gives 60000 * 5
            	// = 300000 ms of sleep.
            	Util.sleepMs(60000 * MailboxPollInterval.getInstance().getMinutes());
            }
        }
    }
    
    
    class MailProcessorThread extends CRMThread
    {
        public void execute()
        {
            Debug.MR.println("Mail Processor started...");
            instance.updateStatus("Starting Storage");
            // The consumer manager must be started before fetchNextStorage is called in the loop
            // below.
            consumerManager.start();
            
            /*
             * Handle mails 
             */
            while(true)
            {
                instance.updateStatus("Waiting for Storage");
                
                Storage storage;
                // A null result means the queue is empty. The thread then sleeps 5 seconds and
                // asks again, with no limit on retries.
                while ((storage = consumerManager.fetchNextStorage()) == null)
                    Util.sleepMs(5000);

                instance.updateStatus("Processing " + storage.getFilename());
                
                // Handling runs synchronously, so the next storage is fetched only after this one
                // is done.
                ProcessMailServiceHandler.getInstance().handle(storage);
            }
        }
    }

    class SMPPProcessorThread extends CRMThread
    {
        public void execute()
        {
            Debug.SR.println("SMS Processor started...");
            instance.updateStatus("Starting Storage for SMPP");
            smppConsumerManager.start();
            // Registered once, when the thread starts, rather than on each message.
            NoContextSmppFilter.getInstance().registerImmutableCached();
            
            /*
             * Handle SMPP 
             */
            while(true)
            {
            	Debug.SR.println("Waiting for SMPP Storage...");
                instance.updateStatus("Waiting for SMPP Storage");
                
                Storage storage;
                while ((storage = smppConsumerManager.fetchNextStorage()) == null)
                    Util.sleepMs(5000);

                instance.updateStatus("Processing SMPP storage " + storage.getFilename());
                Debug.SR.println("Processing SMPP storage " + storage.getFilename());
                
                ProcessSmppServiceHandler.getInstance().handle(storage);
            }
        }
    }
    
    class FaxResponseProcessorThread extends CRMThread
    {
        public void execute()
        {
            Debug.FS.println("Fax Response Processor started...");
            instance.updateStatus("Starting Storage for Fax Response");
            // Like the mail and SMPP consumers, this one is started before its first fetch.
            faxResponseConsumerManager.start();
            
            /*
             * Handle Fax Response 
             */
            while(true)
            {
            	Debug.FS.println("Waiting for Fax Response Storage...");
                instance.updateStatus("Waiting for Fax Response Storage");
                
                Storage storage;
                while ((storage = faxResponseConsumerManager.fetchNextStorage()) == null)
                    Util.sleepMs(5000);

                instance.updateStatus("Processing Fax Response storage " + storage.getFilename());
                Debug.FS.println("Processing Fax Response storage " + storage.getFilename());
                
                // Each fax response storage is handled fully before the loop fetches the next one.
                ProcessFaxResponseServiceHandler.getInstance().handle(storage);
            }
        }
    }
}
