package com.soltedex.connect.server.storage;

import com.solritra.common.dump.DumpListItem;
import com.soltedex.connect.common.dump.StorageDump;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.service.reliable.ReliableClient;

import java.io.File;
import java.io.IOException;

public class ProducerStorageManager extends StorageManager
{

    /**
     * The manager name gets "Producer" appended, but the reliable client is built with the plain
     * vmName.
     */
    public ProducerStorageManager(String vmName)
    {
        super(vmName + "Producer");
        reliableClient = new ReliableClient(vmName);
    }

    public boolean isSynchronousCreate() {
        return useSynchronousCreate;
    }

    /**
     * If set to true, the VM sending over storage files to another VM will synchronously
     * wait for a response telling whether this file is allowed to be transferred.  If false,
     * the VM will just create the file without waiting for a response.
     */
    public void setSynchronousCreate(boolean set)
    {
        useSynchronousCreate = set;
    }

    private boolean isOverrideFlushOnCreate()
    {
        return overrideFlushOnCreate;
    }

    public void setOverrideFlushOnCreate(boolean set)
    {
        overrideFlushOnCreate = set;
    }

    /**
     * A file whose name fails to parse is skipped. Objects are counted before the transfer because
     * countObjectsStored is not transient and so travels with the storage.
     */
    protected void addStorage(String filename)
    {
        Storage newStorage = null;
        try
        {
            newStorage = new Storage(this, getFile(filename));
        }
        catch (NumberFormatException nfex)
        {
            Debug.ST.println("Skipping bad file: " + filename);
            return;
        }
        newStorage.countObjectsWritten();
        transfer(newStorage);
    }

    /**
     * Creates a new storage and announces it to the consumer.  If the consumer
     * refuses it, the storage is transferred and null is returned.
     */

    public Storage createStorage(String uniqueString) throws IOException
    {
        File newStorageFile = null;
        try
        {
            newStorageFile = super.createFile(uniqueString);
        }
        catch (IOException ioex)
        {
            createFailed(null, ioex);
            throw ioex;
        }

        String storageFile = newStorageFile.getName();

        CreateStorage createStorageMessage = new CreateStorage(storageFile);
        createStorageMessage.setOverrideSystemFlush(isOverrideFlushOnCreate());

        boolean success = true;
        // Counted as created whatever the consumer answers.
        incrementStorageCreated();
        // Synchronous mode blocks for the consumer's answer. Asynchronous mode leaves success
        // true, so the new storage is always returned.
        if (useSynchronousCreate)
        {
            Debug.STV.println("Producer " + this + " CREATING " + storageFile);
            incrementRequestingStorage();
            CreateStorageResponse response = (CreateStorageResponse) reliableClient.requestResponse(createStorageMessage);
            decrementRequestingStorage();
            success = response.isSuccess();
        }
        else
        {
            reliableClient.request(createStorageMessage);
        }
        // The storage is built only after the consumer has been told, in both modes.
        Storage newStorage = new Storage(this, newStorageFile, true);

        if (success)
        {
            Debug.STV.println("Producer " + this + " CREATED " + storageFile);
            return newStorage;
        }
        else
        {
            // Consumer refused to accept the new storage file, transfer it instead
            Debug.ST.println("Producer " + this + " CREATE FAILED " + storageFile);
            transfer(newStorage);
            return null;
        }
    }

    /**
     * Writing stops before the transfer is requested. The request gets no response here.
     */
    public void transfer(Storage storage)
    {
        storage.stopWriting();
        Debug.STV.println("Producer " + this + " TRANSFERRING " + storage);
        reliableClient.request(new TransferStorage(storage));
    }

    /**
     * Attempts are compared for equality only. With 2, a failed delete on attempt 1 returns false,
     * and a failed delete on attempt 2 reports deleteFailed and returns true.
     */
    private final int MAXIMUM_DONE_ATTEMPTS = 2;

    /**
     * Since this transfer is now done the storage is deleted.  Returns false
     * to request another attempt; after the last attempt the failure is
     * reported and true is returned.
     */
    boolean transferDone(Storage storage, int doneAttempts)
    {
        Debug.STV.println("Producer " + this + " deleting " + storage + " attempt " + doneAttempts);
        if (storage.delete())
        {
            return true;
        }
        else
        {
            if (doneAttempts == MAXIMUM_DONE_ATTEMPTS)
            {
                deleteFailed(storage);
                return true;
            }
            else
            {
                return false;
            }
        }
    }

    public DumpListItem getDumpListItem()
    {
        StorageDump rc = (StorageDump) super.getDumpListItem();
        // producer manager type
        rc.setManagerType((short) 2);
        return rc;
    }

    private ReliableClient reliableClient;
    private boolean useSynchronousCreate = false;
    private boolean overrideFlushOnCreate = false;
}
