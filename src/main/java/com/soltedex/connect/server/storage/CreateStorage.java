/*
 * Reliable request asking ConsumerStorageManager to register a storage row for a filename; setting
 * the override flag lets the create be accepted even while SystemSync reports a flush.
 */
package com.soltedex.connect.server.storage;

import com.soltedex.connect.server.service.reliable.ReliableServiceRequest;

class CreateStorage extends ReliableServiceRequest {
    private String filename;
    private boolean fOverrideSystemFlush = false;

    CreateStorage(String filename) {
        this.filename = filename;
    }

    String getFilename() {
        return filename;
    }

    void setOverrideSystemFlush(boolean overrideSystemFlush) {
        fOverrideSystemFlush = overrideSystemFlush;
    }

    boolean isOverrideSystemFlush() {
        return fOverrideSystemFlush;
    }

    public String toString() {
        return "CreateStorage { " + super.toString() + "; filename = " + filename + " } ";
    }
}
