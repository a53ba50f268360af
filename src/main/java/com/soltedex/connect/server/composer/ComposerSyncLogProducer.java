/*
 * Hands out and stores composer sync log entries, keeping one AutoSyncedProducer per instance ID
 * and execution attempt over a shared storage manager. The singleton comes from getInstance, and
 * start launches its manager. createLogEntry finds or makes the producer for a message, ensures
 * its storage and builds an entry bound to it. addLogEntry later writes that entry through the
 * same producer and reports failure when storage declines.
 */
package com.soltedex.connect.server.composer;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.InstanceAttempt;
import com.soltedex.connect.server.storage.AutoSyncedProducer;
import com.soltedex.connect.server.storage.ProducerStorageManager;
import com.soltedex.connect.server.storage.Storage;

import java.util.Hashtable;

class ComposerSyncLogProducer extends CRMObject
{
  /**
   * Maps each InstanceAttempt to its producer; lookups rely on InstanceAttempt equality, and the
   * map is read and written only while holding this object's lock.
   */
  private Hashtable htabIA2Prod = new Hashtable();
  private ProducerStorageManager manager = null;
  private static ComposerSyncLogProducer instance = null;

  /**
   * Lazily creates the single instance; static synchronization keeps two threads from each
   * creating one.
   */
  static synchronized ComposerSyncLogProducer getInstance()
  {
    if (instance == null)
      instance = new ComposerSyncLogProducer();
    return instance;
  }
  
  private ComposerSyncLogProducer()
  {
    manager = new ProducerStorageManager("ComposerSyncLogs");
    manager.setSynchronousCreate(true);
  }

  void start()
  {
      manager.start();
  }
  
   ComposerSyncLogEntry createLogEntry(MessageProtocol msgProtocolObj)
  {
    InstanceAttempt ia = new InstanceAttempt
        (msgProtocolObj.getInstanceID(), msgProtocolObj.getExecutionAttempt());//getting the instanceid and attempt from message object

    AutoSyncedProducer prod = null;
    // Lookup and insert share one lock so concurrent calls for the same instance and attempt get a
    // single producer.
    synchronized (this)
    {
      prod = (AutoSyncedProducer)htabIA2Prod.get(ia);
      if (prod == null)
      {
        prod = new AutoSyncedProducer(manager, ia.toString())
        {
          // Once the manager has refused storage, later calls return null at once instead of
          // asking it again.
          private boolean fManagerDeclinedCreateStorage = false;

          protected Storage createStorage()
          {
            if (fManagerDeclinedCreateStorage)
              // must not call inherited code
              return null;

            Storage storage = super.createStorage();
            if (storage == null)
              fManagerDeclinedCreateStorage = true;

            return storage;
          }
        };
        htabIA2Prod.put(ia, prod);
      }
    }

    // ensure producer storage
    if (prod.ensureStorage())
    {
      ComposerSyncLogEntry entry = new ComposerSyncLogEntry(prod);
      entry.setMessageContext(msgProtocolObj.getMessageContext());
      entry.setSendAttempt(msgProtocolObj.getSendAttempt());
      return entry;
    }

    // Null tells the caller that storage could not be ensured, so no entry is produced.
    return null;
  }

   /**
    * Returns false and writes a debug line when the producer refuses the entry; nothing is
    * retried.
    */
   boolean addLogEntry(ComposerSyncLogEntry entry)
  {
    // add log entry to storage
    if (entry.getAutoSyncedProducer().addObject(entry))
      return true;

    Debug.ST.println("Storage entry lost: Create declined for " + entry);
    return false;
  }
}
