package com.soltedex.connect.server.logger;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.server.storage.Storage;

import java.util.Date;

/*
* A block of log entries read from a storage object.
*/
public class LogStorageBlock extends CRMObject {

    /** Gets the storage object behind a block.
     *
     * @return storage object contained by this block
     */
    public Storage getStorage() {
        return storage;
    }

    public LogStorageBlock(Storage s) {
        storage = s;
    }

    public LogEntry getNextEntry() {
        // Returns null when the storage has no more objects; every entry read gets a back
        // reference to this block.
        LogEntry entry = (LogEntry) storage.getNextObject();
        if (entry != null) {
            entry.setBlock(this);
        }
        return entry;
    }

    public String getBlockName() {
        String temp = storage.getUniqueDescription();
        int index;
        String storageString = "storage";
        // Cuts the first 8 characters, the word "storage" plus the one after it, wherever the word
        // appears in the description.
        if ((index = temp.indexOf(storageString)) != -1) {
            // drops the leading prefix and the character following it
            temp = temp.substring(8);
        }

        String consumerString = "Consumer";
        // Removes only the first occurrence of "Consumer".
        if ((index = temp.indexOf(consumerString)) != -1) {
            temp = temp.substring(0, index) + temp.substring(index + consumerString.length());
        }
        return temp;
    }

    public boolean isProcessed() {
        return storage.isProcessed();
    }

    /** Markes this block as just processed by the given transaction. One
     *  must use the same transaction manager as the consumer that
     *  actually processed the block.
     *
     */
    public void updateProcessed(TransactionManager tm, int numEntries) {
        storage.updateProcessed(tm, numEntries);
    }

    public java.util.Date getCreationDate() {
        return storage.getCreationDate();
    }

    public String toString() {
        return "LogStorageBlock { storage = " + storage + " }";
    }

    private Storage storage;
}
