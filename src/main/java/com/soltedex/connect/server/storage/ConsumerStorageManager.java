/*
 * Receives storages through a ReliableServer and queues them for consumption, tracking each by a
 * StorageRow keyed by the storage's file path. CreateStorage requests register a row.
 * TransferStorage requests deliver the file, mark the row TRANSFERRED and enqueue it.
 * fetchNextStorage then drops storages without rows and archives processed ones. Rows are read
 * through a HashCache that updateProcessed and unfetchStorage keep current. An optional
 * PreservedCounter tracks entries in queued storages: it is added to when a storage is queued or
 * returned, and subtracted from when one is fetched.
 */
package com.soltedex.connect.server.storage;

import com.solritra.common.dump.DumpListItem;
import com.solritra.common.lib.HashCache;
import com.soltedex.connect.common.counter.PreservedCounter;
import com.soltedex.connect.common.db.StorageRow;
import com.soltedex.connect.common.db.StorageTable;
import com.soltedex.connect.common.db.SystemSync;
import com.soltedex.connect.common.dump.StorageDump;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.service.reliable.ReliableServer;
import com.soltedex.connect.server.service.reliable.ReliableServiceHandler;
import com.soltedex.connect.server.service.reliable.ReliableServiceRequest;
import com.soltedex.connect.server.service.reliable.ReliableServiceResponse;

import java.io.File;

public class ConsumerStorageManager extends StorageManager implements ReliableServiceHandler {

    private ReliableServer reliableServer;
    private String reliableServerName;

    private HashCache storageRowCache = new HashCache(100);

    public ConsumerStorageManager(String name) {
        // The manager is named with a Consumer suffix, while the reliable server created in start
        // uses the bare name.
        super(name + "Consumer");
        super.setManageAllFiles(true);
        reliableServerName = name;
    }

    public synchronized void start() {
        super.start();
        // Repeated start calls keep the existing server instead of building another.
        if (reliableServer == null) {
            reliableServer = new ReliableServer(reliableServerName, this);
        }
    }

    public synchronized Storage fetchNextStorage() {
        StorageRow storageRow;
        Storage storage;
        while ((storage = super.fetchNextStorage()) != null) {
            storageRow = lookupStorageRow(storage.getUniqueDescription());
            // A queued file whose description has no StorageRow is deleted rather than returned.
            if (storageRow == null) {
                Debug.ST.println("Skipping un-created storage: " + storage);
                deleteStorage(storage);
                continue;
            }
            // Processed storages are archived, not returned; their entries were counted when
            // queued, so the counter is still reduced.
            if (storageRow.isProcessed()) {
                Debug.assertSkip(false, "Storage is processed!");
                if (unprocessedCounter != null) {
                    unprocessedCounter.subtractValue(storage.getCountObjectsWritten());
                }
                Debug.ST.println("Skipping PROCESSED storage: " + storage);
                archiveStorage(storage);
                continue;
            }
            if (unprocessedCounter != null) {
                unprocessedCounter.subtractValue(storage.getCountObjectsWritten());
            }
            return storage;
        }
        return null;
    }

    protected synchronized void addStorage(String filename) {
        StorageRow storageRow;
        Storage storage;
        try {
            storage = new Storage(this, getFile(filename));
        } catch (NumberFormatException ex) {
            Debug.ST.println("Skipping bad file: " + filename);
            return;
        }
        storageRow = lookupStorageRow(storage.getUniqueDescription());
        if (storageRow == null) {
            Debug.ST.println("Skipping un-created storage: " + storage);
            deleteStorage(storage);
        } else if (storageRow.isProcessed()) {
            Debug.ST.println("Skipping PROCESSED storage: " + storage);
            archiveStorage(storage);
        } else {
            // Restores the entry count recorded in the row, so the counter and the consumer see
            // the number that was written.
            storage.setCountObjectsWritten(storageRow.getNumEntriesWritten());
            addStorage(storage);
            if (unprocessedCounter != null) {
                unprocessedCounter.addValue(storage.getCountObjectsWritten());
            }
        }
    }

    public synchronized void unfetchStorage(Storage storage) {
        if (unprocessedCounter != null) {
            unprocessedCounter.addValue(storage.getCountObjectsWritten());
        }
        // Dropping the cached row makes the next lookup reread it through
        // Storage.lookupStorageRow, picking up changes made while the storage was out.
        cacheStorageRow(storage.getUniqueDescription(), null);
        super.unfetchStorage(storage);
    }

    public synchronized ReliableServiceResponse handle(ReliableServiceRequest request) {
        if (request instanceof TransferStorage) {
            return handleTransferStorage((TransferStorage) request);
        }
        if (request instanceof CreateStorage) {
            return handleCreateStorage((CreateStorage) request);
        }
        // Any other request type trips the assertion and produces no response.
        Debug.kcassert(false);
        return null;
    }

    private String filenameToUniqueDescription(String filename) {
        return getFile(filename).getPath();
    }

    /**
     * Keeps the text after the last separator, so "/work/a.st" becomes "a.st"; a separator at
     * index 0, or none at all, fails the assertion.
     */
    private String storageRowNameToFilename(String storageRowName) {
        int ich = storageRowName.lastIndexOf(File.separatorChar);
        Debug.kcassert(ich > 0);
        return storageRowName.substring(ich + 1);
    }

    public boolean hasUnprocessedStorageMatching(String filenamePrefix) {
        return (StorageTable.getInstance().countUnprocessedByPrefix(filenamePrefix) > 0);
    }

    private StorageRow lookupStorageRow(String storageRowName) {
        // Only rows that are found get cached; a miss is not remembered, so a row created later is
        // still found.
        StorageRow storageRow = (StorageRow) storageRowCache.get(storageRowName);
        if (storageRow == null) {
            storageRow = Storage.lookupStorageRow(storageRowName);
            if (storageRow != null) {
                storageRowCache.put(storageRowName, storageRow);
            }
        }
        return storageRow;
    }

    private void cacheStorageRow(String storageRowName, StorageRow storageRow) {
        if (storageRow == null) {
            storageRowCache.remove(storageRowName);
        } else {
            storageRowCache.put(storageRowName, storageRow);
        }
    }

    /**
     * Stores the caller's row, so later lookups return it instead of an older cached copy.
     */
    public synchronized void updateProcessed(Storage storage, StorageRow storageRow) {
        cacheStorageRow(storage.getUniqueDescription(), storageRow);
    }

    private CreateStorageResponse handleCreateStorage(CreateStorage create) {
        int createResponseType;
        String filename = create.getFilename();
        String storageRowName = filenameToUniqueDescription(filename);
        StorageRow storageRow = lookupStorageRow(storageRowName);
        boolean isProcessed = ((storageRow != null) && storageRow.isProcessed());
        Debug.STV.println("Consumer " + this + " received create request for "
            + ((storageRow != null) ? "CREATED, " : "un-created, ")
            + (isProcessed ? "PROCESSED " : "un-processed ") + "file \"" + filename + "\"");
        // An existing row, processed or not, makes a repeated create succeed, so a resent request
        // gets an accepting answer again.
        if (storageRow != null) {
            Debug.ST.println("Consumer " + this + " accepted duplicate create for " + filename);
            createResponseType = CreateStorageResponse.DUPLICATE_CREATE_ACCEPTED;
        } else {
            // New rows are refused while SystemSync reports a flush, unless the request overrides
            // it, or when allowCreateStorage says no.
            if (isStorageCreationEnabled(create) && allowCreateStorage(filename)) {
                storageRow = Storage.createStorageRow(storageRowName);
                Debug.kcassert(!storageRow.isProcessed(), "Storage already processed: " + this
                    + ": " + filename);
                storageRow.update();
                cacheStorageRow(storageRowName, storageRow);
                createResponseType = CreateStorageResponse.CREATE_ACCEPTED;
                Debug.STV.println("Consumer " + this + " accepted create for " + filename);
            } else {
                Debug.ST.println("Consumer " + this + " DECLINED CREATE for " + filename);
                createResponseType = CreateStorageResponse.CREATE_DECLINED;
            }
        }
        return new CreateStorageResponse(create, createResponseType);
    }

    private boolean isStorageCreationEnabled(CreateStorage create) {
        return ((create.isOverrideSystemFlush()) || (!SystemSync.isFlushing()));
    }

    /**
     * Hook for subclasses; here every filename is allowed.
     */
    protected boolean allowCreateStorage(String filename) {
        return true;
    }

    private ReliableServiceResponse handleTransferStorage(TransferStorage request) {
        Storage storage = request.getStorage();

        boolean isEmpty;
        boolean isTransferred;
        boolean isProcessed;
        StorageRow storageRow = null;

        String storageRowName = filenameToUniqueDescription(storage.getFilename());
        storageRow = lookupStorageRow(storageRowName);

        isProcessed = ((storageRow != null) && storageRow.isProcessed());
        // already received if processed, marked with status 20, or the file exists here
        isTransferred = ((storageRow == null) ? false
            : (isProcessed ? true
                : ((storageRow.getStatus() == StorageRow.TRANSFERRED)
                    || (new File(getArchiveDir(), storage.getFilename())).exists() || (new File(
                    getWorkingDir(), storage.getFilename())).exists())));
        isEmpty = storage.isEmpty();

        Debug.STV.println("Consumer " + this + " received " + (isEmpty ? "an empty, " : "a non-empty, ")
            + ((storageRow != null) ? "created, " : "un-created, ")
            + (isTransferred ? "TRANSFERRED, " : "un-transferred, ")
            + (isProcessed ? "PROCESSED " : "un-processed ") + "storage = " + storage);

        // An empty storage has nothing to consume: its row is marked processed (created first if
        // missing) and the incoming file is deleted.
        if (isEmpty) {
            Debug.kcassert(isProcessed || !isTransferred,
                this + " empty storage has file: " + storage + " ; SorageRow: " + storageRow);
            if (!isProcessed) {
                if (storageRow == null) {
                    storageRow = Storage.createStorageRow(storageRowName);
                }
                storageRow.setProcessed(true);
                storageRow.update();
                cacheStorageRow(storageRowName, storageRow);
            }
            deleteStorage(storage);
            return new ReliableServiceResponse(request);
        }

        // A storage already received is discarded but still answered with a normal response.
        if (isTransferred) {
            deleteStorage(storage);
            return new ReliableServiceResponse(request);
        }

        Debug.kcassert(allowCreateStorage(storage.getFilename()),
            "non-empty, unprocessed storage transferred; creation declined; " + this + "; "
                + storage + "; storageRow: " + storageRow);

        // A transfer that had no prior create still gets a row, with the object count recorded
        // before it is persisted.
        if (storageRow == null) {
            Debug.STV.println("Consumer " + this + " default create for " + storage);
            storageRow = Storage.createStorageRow(storageRowName);
            storageRow.setNumEntriesWritten(storage.getCountObjectsWritten());

            storageRow.update();
        }

        // If setStorageManager refuses the storage, it is deleted and null is returned instead of
        // a response.
        if (!storage.setStorageManager(this)) {
            deleteStorage(storage);
            return null;
        }
        // The row is marked TRANSFERRED and persisted before queuing, so a later repeat delivery
        // is recognised and dropped above.
        storageRow.setStatus(StorageRow.TRANSFERRED);
        storageRow.setNumEntriesWritten(storage.getCountObjectsWritten());
        storageRow.update();
        cacheStorageRow(storageRowName, storageRow);

        Debug.STV.println("received: " + storage.getCountObjectsWritten() + " entries in " + storage);

        if (unprocessedCounter != null) {
            unprocessedCounter.addValue(storage.getCountObjectsWritten());
        }

        addStorage(storage);

        return new ReliableServiceResponse(request);
    }

    public DumpListItem getDumpListItem() {
        StorageDump dump = (StorageDump) super.getDumpListItem();
        dump.setManagerType((short) 3);
        return dump;
    }

    /**
     * Optional; while it is null, entry counts are not tracked.
     */
    private PreservedCounter unprocessedCounter = null;

    public synchronized void setUnprocessedCounter(PreservedCounter pc) {
        unprocessedCounter = pc;
    }

}
