package com.soltedex.connect.server.archiver;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.composer.MessageProtocol;
import com.soltedex.connect.server.storage.AutoSyncedProducer;
import com.soltedex.connect.server.storage.ProducerStorageManager;

/*
 *  Singleton class.
 *  Create log entry object for the message to be archived
 *  logging and routing
 */
 
public class MessageArchiverLogProducer extends CRMObject
{
    private ProducerStorageManager producerManager = null;
    private AutoSyncedProducer producer = null;
    /**
     * Created lazily; getInstance is synchronized so concurrent first calls still yield a single
     * instance and one storage manager.
     */
    private static MessageArchiverLogProducer instance = null;
    
    /**
     * @return <code>MessageArchiverLogProducer</code> the instance of the singleton class.
     */
    public static synchronized MessageArchiverLogProducer getInstance()
    {
        if (instance == null)
		{
			instance = new MessageArchiverLogProducer();
        }
	
        return instance;
    }
    
    /**
     * A Private constructor.
     */
    private MessageArchiverLogProducer()
    {
        // Create a new producer storage manager object.
        producerManager = new ProducerStorageManager("MessageArchiverLogs");
        // Each entry keeps this producer, and addLogEntry adds the entry through it.
        producer = new AutoSyncedProducer(producerManager);
        
        Debug.MA.println("Producer: Producer Manager created.");
    }
    
    /**
     * Start the StorageManager.
     */
    public void start()
    {
        // Must be called before entries are added; the consumer reads the same
        // "MessageArchiverLogs" storages.
        producerManager.start();
    }
    
    /**
     * Create log entry object for the message to be archived.
	 * Returns null if no storage could be ensured.
     * @param msgProtocolObj the MessageProtocol object
     * @return a MessageArchiverLogEntry object.
     */
    public MessageArchiverLogEntry createLogEntry(MessageProtocol msgProtocolObj)
    {
        // Create a Storage if necessary.
        if (producer.ensureStorage() == false)
        {
			Debug.MA.println("Producer: error on createLogEntry.");
            return null;
        }
        
        // Now create the log entry.
		MessageArchiverLogEntry msgArchiveLogEntry =
		    new MessageArchiverLogEntry(producer);
		
		// Copy appropriate fields from the protocol object to the log entry.
		msgArchiveLogEntry.setMessageContext(msgProtocolObj.getMessageContext());
		msgArchiveLogEntry.setFormatTypeCode(0);
        
		Debug.MAV.println("Producer creates: Context: " +
                          msgProtocolObj.getMessageContext().toString());
                  
        return msgArchiveLogEntry;
	}
    
    /**
     * Add the log entry to the Storage File Manager for further processing.
     */
    public boolean addLogEntry(MessageArchiverLogEntry logEntry)
    {
        Debug.MAV.println("MessageArchiver Producer: addLogEntry.");
                
        if (logEntry.getAutoSyncedProducer().addObject(logEntry) == false)
        {
            Debug.ST.println("Log entry lost: " + logEntry);
			return false;
        }
		return true;
    }
    
}
