/*
 * Writes serialized objects into a current Storage obtained from a ProducerStorageManager, and
 * hands the storage back to the manager once it is too full, too large or too old. Rotation is
 * claimed under this object's monitor by setting newStorageRequested. replaceCurrentStorage then
 * performs the rotation outside the lock and announces it with notifyAll. A StorageFlusher timer
 * rechecks the same limits, so an idle storage is still rotated.
 */
package com.soltedex.connect.server.storage;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.Util;
import com.soltedex.connect.common.sysparam.storage.AgeThrottleSeconds;
import com.soltedex.connect.common.sysparam.storage.FileSizeThrottle;
import com.soltedex.connect.common.sysparam.storage.ObjectCountThrottle;
import com.soltedex.connect.server.lib.Timed;
import com.soltedex.connect.server.service.LocalWorkServiceRequest;
import com.soltedex.connect.server.service.ServiceThread;

import java.io.IOException;
import java.io.Serializable;

public class AutoSyncedProducer extends CRMObject {

    private ProducerStorageManager manager;
    private String prefix;

    private StorageFlusher flushWorker = new StorageFlusher();

    private Storage storageCurrent = null;
    private boolean newStorageRequested = false;

    public AutoSyncedProducer(ProducerStorageManager manager, String prefix) {
        this.manager = manager;
        this.prefix = prefix;
    }

    public AutoSyncedProducer(ProducerStorageManager manager) {
        this(manager, "");
    }

    public synchronized boolean addObject(Serializable object) {
        // Retries until a write succeeds: a rejected write waits 60000 ms and flushes, and the
        // next pass has ensureStorage build a replacement; false comes back only when no storage
        // can be installed.
        while ((storageCurrent != null) || ensureStorage()) {
            if (storageCurrent.addObject(object)) {
                return true;
            }
            Util.sleepMs(1 * 60 * 1000);
            flush();
        }
        return false;
    }

    protected Storage createStorage() {
        Storage storage = null;
        // Only an IOException repeats the loop, after a 120000 ms pause; whatever the manager
        // returns, null included, is returned at once.
        while (storage == null) {
            try {
                return (storage = manager.createStorage(prefix));
            } catch (IOException ex) {
                Util.sleepMs(2 * 60 * 1000);
            }
        }
        return storage;
    }

    public boolean ensureStorage() {
        synchronized (this) {
            // Blocks via waitOnThis while another thread holds the rotation claim, which
            // replaceCurrentStorage clears.
            while (newStorageRequested) {
                waitOnThis();
            }
            if ((storageCurrent == null) || shouldReplaceStorage()) {
                newStorageRequested = true;
            } else {
                return true;
            }
        }
        return replaceCurrentStorage();
    }

    private boolean shouldReplaceStorage() {
        if (storageCurrent.getCountObjectsWritten() >= ObjectCountThrottle.getInstance()
            .getInt()) {
            return true;
        }
        // The throttle is multiplied by 1024 before it is compared with the file length, so a
        // setting of 512 rotates at 524288 bytes.
        if (storageCurrent.getFile().length() >= (FileSizeThrottle.getInstance()
            .getInt() * 1024)) {
            return true;
        }
        if ((CRMTime.getCurrentMillis() - storageCurrent.getMsBirthday()) >= AgeThrottleSeconds
            .getInstance().getMillis()) {
            return true;
        }
        return false;
    }

    private boolean replaceCurrentStorage() {
        // Creation can retry for minutes, so it runs outside the monitor while the
        // newStorageRequested flag keeps other callers waiting.
        Storage storageNew = createStorage();
        synchronized (this) {
            flush();
            storageCurrent = storageNew;
            if (storageCurrent != null) {
                flushWorker.scheduleFlush();
            }
            newStorageRequested = false;
            notifyAll();
            return (storageCurrent != null);
        }
    }

    private void flush() {
        if (storageCurrent != null) {
            manager.transfer(storageCurrent);
            storageCurrent = null;
        }
    }

    class StorageFlusher extends LocalWorkServiceRequest {
        /**
         * Set while a check is posted to the timer, so scheduleFlush never queues a second one; it
         * is guarded by the outer object's monitor.
         */
        private boolean fTimerRunning = false;

        StorageFlusher() {
            super("Flush Producer");
        }

        public void scheduleFlush() {
            synchronized (AutoSyncedProducer.this) {
                if (!fTimerRunning) {
                    fTimerRunning = true;
                    // The delay is the smaller of one minute and the age limit: an age of 30 s
                    // gives 30000 ms, and 300 s gives 60000 ms.
                    Timed.getInstance().postWork(
                        Math.min((1 * 60 * 1000), AgeThrottleSeconds.getInstance().getMillis()),
                        this, false);
                }
            }
        }

        @Override
        public void performWork(ServiceThread current) {
            synchronized (AutoSyncedProducer.this) {
                fTimerRunning = false;
                // With no storage the timer stops here; the next replaceCurrentStorage restarts
                // it.
                if (storageCurrent == null) {
                    return;
                }
                if (newStorageRequested || !shouldReplaceStorage()) {
                    scheduleFlush();
                    return;
                }
                // An expired storage with nothing written is handed over without a replacement;
                // the next addObject creates one through ensureStorage.
                if (storageCurrent.getCountObjectsWritten() == 0) {
                    flush();
                    return;
                }
                newStorageRequested = true;
            }
            replaceCurrentStorage();
        }
    }

}
